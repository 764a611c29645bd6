/*
 * Full-screen image viewer built in code: a ViewPager of Glide-loaded images on a black
 * background, with a page counter at the bottom. The starting page is the position of the msgId
 * extra within the idList extra, used as an index into pathList. Tapping any image closes the
 * activity.
 */
package com.talvolix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 看大图：在 pathList 的图片间左右翻页，从 idList 中 msgId 所在的那张开始，点图片关闭。
 */
public class BrowserImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this call comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        ArrayList<String> pathList = getIntent().getStringArrayListExtra("pathList");
        ArrayList<String> idList = getIntent().getStringArrayListExtra("idList");
        if (pathList == null) {
            pathList = new ArrayList<>();
        }
        // A final copy lets the adapter and the listener below capture the list.
        final ArrayList<String> paths = pathList;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager);
        TextView tvIndex = new TextView(this);
        tvIndex.setTextColor(Color.WHITE);
        root.addView(tvIndex, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(BrowserImageActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(v -> finish());
                Glide.with(BrowserImageActivity.this).load(paths.get(position))
                        .placeholder(R.drawable.aurora_picture_not_found).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages the pager drops are removed from the container, and instantiateItem builds
                // and loads a new view if a page comes back.
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tvIndex.setText((position + 1) + "/" + paths.size());
            }
        });
        // A null idList, or a msgId that is not in it, gives -1, which the next two lines treat as
        // the first page. For example, a msgId at position 2 of idList opens the third image and
        // shows 3/N.
        int index = idList == null ? -1 : idList.indexOf(getIntent().getStringExtra("msgId"));
        // The counter is set by hand because onPageSelected does not fire for the initial page. An
        // empty list shows no counter.
        tvIndex.setText(paths.isEmpty() ? "" : (Math.max(index, 0) + 1) + "/" + paths.size());
        pager.setCurrentItem(Math.max(index, 0), false);
    }
}

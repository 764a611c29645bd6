/*
 * Banner adapter that shows one image per LotteryBean, sized to fill the item and fitted inside it
 * with FIT_CENTER, loaded by Glide from the bean's image value.
 */
package com.evleza.haihecomponet;

import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

public class LotteryBannerAdapter extends BannerAdapter<LotteryBean, BannerImageHolder> {
    public LotteryBannerAdapter(List<LotteryBean> datas) {
        super(datas);
    }

    @Override
    public BannerImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new BannerImageHolder(imageView);
    }

    @Override
    public void onBindView(BannerImageHolder holder, LotteryBean data, int position, int size) {
        // Glide, scoped to the item view, loads the image into the holder's ImageView on each
        // bind.
        Glide.with(holder.itemView)
                .load(data.getImage())
                .into(holder.imageView);
    }
}

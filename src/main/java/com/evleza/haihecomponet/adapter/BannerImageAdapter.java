/*
 * Supplies the pages of a banner from a list of BannerBean. Each page is a full-size,
 * center-cropped ImageView built in code rather than inflated, and the holder keeps it as
 * imageView. On bind, Glide loads the bean's image into that view through a CornerTransform built
 * with the item's context and 20f. No lookup is needed when binding.
 */
package com.evleza.haihecomponet.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.evleza.haihecomponet.CornerTransform;
import com.evleza.haihecomponet.bean.BannerBean;
import com.youth.banner.adapter.BannerAdapter;

import java.util.List;

public class BannerImageAdapter extends BannerAdapter<BannerBean, BannerImageAdapter.BannerViewHolder> {
    RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(20));
    public BannerImageAdapter(List<BannerBean> mDatas) {
        super(mDatas);
    }

    //创建ViewHolder，可以用viewType这个字段来区分不同的ViewHolder
    @Override
    public BannerViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        // The view is created in code, so the holder's imageView is the item view itself.
        // MATCH_PARENT makes each page fill the banner.
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerViewHolder(imageView);
    }

    @Override
    public void onBindView(BannerViewHolder holder, BannerBean bean, int position, int size) {
        // Glide is tied to the item view, so its request follows that view's lifecycle. The
        // transform is built anew on every bind.
        Glide.with(holder.itemView)
                .load(bean.getImg())
                .transform(new CornerTransform(holder.itemView.getContext(),20f))
                .into(holder.imageView);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        public BannerViewHolder(@NonNull ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }
}

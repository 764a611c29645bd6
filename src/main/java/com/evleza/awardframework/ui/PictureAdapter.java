/*
 * Fills a horizontal strip with three copies of one decorative image. The constructor flag chooses
 * once whether that image is the top variant or the bottom variant.
 */
package com.evleza.awardframework.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evleza.awardframework.R;

public class PictureAdapter extends RecyclerView.Adapter<PictureAdapter.ViewHolder> {

    private Context context;

    private boolean isTop;

    public PictureAdapter(Context context, boolean isTop) {
        this.context = context;
        this.isTop = isTop;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the context passed to the constructor rather than the parent's context.
        View view = LayoutInflater.from(context).inflate(R.layout.item_pic_horizontal, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Every position gets the same drawable, and only isTop decides which one.
        if (isTop) {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_haibox_top));
        }else {
            holder.img.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ic_haibox_bottom));
        }
    }

    @Override
    public int getItemCount() {
        // The count is fixed at three, and no data list backs it.
        return 3;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        ImageView img;

        public ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.iv_img);
        }
    }
}

/*
 * Shows lottery prizes as cards, each one a third of the screen width so three fit across. The
 * width is measured from the display when the first holder is created after construction, then
 * cached in the shared static field for later holders. Binding fills in the prize name, a price
 * label and an image loaded by Glide.
 */
package com.evleza.awardframework.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evleza.awardframework.R;
import com.evleza.awardframework.bean.LotteryBean;

import java.util.List;

public class LotteryAdapter extends RecyclerView.Adapter<LotteryAdapter.LotteryViewHolder> {

    List<LotteryBean> datas;

    /**
     * Static, so the measured width is shared by every instance. Each new adapter measures it
     * again, so a screen rebuilt after a rotation or resize sizes its cards to the current width.
     */
    static int mScreenWidth;

    public LotteryAdapter(List<LotteryBean> datas) {
        this.datas = datas;
        mScreenWidth = 0;
    }

    @NonNull
    @Override
    public LotteryViewHolder onCreateViewHolder(@NonNull ViewGroup parent,int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lottery, parent, false);
        // Only the first holder after construction measures; later holders reuse the cached value.
        if (mScreenWidth == 0) {
            mScreenWidth = getScreenWidth(parent.getContext());
        }
        // This is integer division: a 1080 px wide screen gives 360 px cards, and 1081 px still
        // gives 360.
        view.getLayoutParams().width = mScreenWidth / 3;
        return new LotteryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull LotteryViewHolder holder, int position) {
        holder.tvName.setText(datas.get(position).getStore_name());
        // The price is prefixed with a fixed market-price label.
        holder.tvPrice.setText("市场价:" + datas.get(position).getPrice());
        // Glide is scoped to the image view and loads the prize's image URL into it.
        Glide.with(holder.ivImg)
                .load(datas.get(position).getImage())
                .into(holder.ivImg);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    static class LotteryViewHolder extends RecyclerView.ViewHolder {

        ImageView ivImg;

        TextView tvName;

        TextView tvPrice;

        public LotteryViewHolder(View itemView) {
            super(itemView);
            ivImg = itemView.findViewById(R.id.iv_img);
            tvName = itemView.findViewById(R.id.tv_name);
            tvPrice = itemView.findViewById(R.id.tv_price);
        }
    }

    /*
     * 获取屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        // Besides returning the width, this writes it into the shared field; with a null context
        // the field is left unchanged and its current value, possibly 0, is returned.
        if (context != null) {
            mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
        }
        return mScreenWidth;
    }
}

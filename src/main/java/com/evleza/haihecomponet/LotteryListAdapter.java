/*
 * Shows prizes as list rows with name, price, image and a tier flag, and turns a row tap into a
 * callback carrying that prize. Rows come from setDataList, which replaces them, and addList,
 * which appends a page. Both refresh the whole list. The tier map from setConfig picks each row's
 * flag image.
 */
package com.evleza.haihecomponet;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LotteryListAdapter extends RecyclerView.Adapter<LotteryListAdapter.LotteryViewHolder> {

    /**
     * Owned by the adapter: incoming lists are copied in, so later changes to the caller's list do
     * not alter the rows.
     */
    private List<LotteryBean> dataList = new ArrayList<>();

    private Map<String, LotteryDetailBean.LotteryTypeBean> config;
    private OnItemClickListener listener;

    public LotteryListAdapter(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setDataList(List<LotteryBean> dataBeanList) {
        dataList.clear();
        dataList.addAll(dataBeanList);
        notifyDataSetChanged();
    }

    public void addList(List<LotteryBean> list) {
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Stored as is and read on each bind. Rows bound before this call keep the default flag until
     * they are rebound.
     */
    public void setConfig(Map<String, LotteryDetailBean.LotteryTypeBean> config) {
        this.config = config;
    }

    @Override
    public LotteryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lottery_list, parent, false);
        return new LotteryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LotteryViewHolder holder, int position) {
        LotteryBean bean = dataList.get(position);
        Log.e("LotteryListAdapter", JSON.toJSONString(bean));

        // The click handler captures this position's bean, so a recycled holder always reports the
        // prize it shows now.
        holder.itemView.setOnClickListener(
                view -> {
                    if (listener != null) {
                        listener.onClick(bean);
                    }
                }
        );

        holder.awardNameTv.setText(bean.getStore_name());
        holder.awardPriceTv.setText(String.format("￥\t%s", bean.getPrice()));
        Glide.with(holder.awardIv).load(bean.getImage())
                .into(holder.awardIv);
        // A fixed default flag is loaded first and stays when there is no config or no entry for
        // the prize's grade id. When an entry exists, the second load into the same view replaces
        // it.
        Glide.with(holder.awardFlagIv).load("https://cdn.example/attach/icon/4.png")
                .into(holder.awardFlagIv);

        if (config == null) {
            return;
        }
        LotteryDetailBean.LotteryTypeBean grade = config.get(bean.getGrade_id());
        if (grade != null) {
            Glide.with(holder.awardFlagIv).load(grade.getImages())
                    .into(holder.awardFlagIv);
        }
    }



    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Caches the four child views once per inflated row so onBindViewHolder does no lookups.
     */
    static class LotteryViewHolder extends RecyclerView.ViewHolder {

        ImageView awardFlagIv;
        ImageView awardIv;
        TextView awardNameTv;
        TextView awardPriceTv;

        public LotteryViewHolder(View itemView) {
            super(itemView);
            awardFlagIv = itemView.findViewById(R.id.iv_award_flag);
            awardIv = itemView.findViewById(R.id.iv_award);
            awardNameTv = itemView.findViewById(R.id.tv_award_name);
            awardPriceTv = itemView.findViewById(R.id.tv_award_price);
        }
    }

    public interface OnItemClickListener {
        void onClick(LotteryBean bean);
    }
}

/*
 * Lists a product's attributes, one row per attribute, each holding the attribute name and a flow
 * of value tags. Each bind builds a fresh TagFlowAdapter with the first value preselected, so a
 * recycled or rebound row starts again at its first value. When a row's selection changes, the
 * owner is told through OnSelectListener with the row position and the chosen value string.
 */
package com.evleza.awardframework.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evleza.awardframework.R;
import com.evleza.awardframework.bean.GoodsDetailBean;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.List;
import java.util.Set;

public class GoodsTypeAdapter extends RecyclerView.Adapter<GoodsTypeAdapter.ViewHolder> {

    private List<GoodsDetailBean.ProductAttr> dataList;

    private OnSelectListener onSelectListener;

    public GoodsTypeAdapter(List<GoodsDetailBean.ProductAttr> list, OnSelectListener onSelectListener) {
        dataList = list;
        this.onSelectListener = onSelectListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_goods_type,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        GoodsDetailBean.ProductAttr item = dataList.get(position);
        holder.attrNameTv.setText(item.getAttr_name());
        TagFlowAdapter tagFlowAdapter = new TagFlowAdapter(item.getAttr_values());
        // Preselecting index 0 means every row starts with a value chosen.
        tagFlowAdapter.setSelectedList(0);
        holder.tagFlowLayout.setAdapter(tagFlowAdapter);
        holder.tagFlowLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {
                // Only the first element of the selected set is reported; an empty set or a
                // missing listener produces no call. Example: choosing index 1 of ["Red", "Blue"]
                // in row 2 calls select(2, "Blue").
                if (selectPosSet.iterator().hasNext() && onSelectListener != null){
                    int i = selectPosSet.iterator().next();
                    onSelectListener.select(position,item.getAttr_values().get(i));
                }
            }
        });
        holder.tagFlowLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            // Inside this listener, position is the clicked tag's index, which shadows the row
            // position used above. The adapter's selection is reset to that single tag, and true
            // is returned.
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                tagFlowAdapter.setSelectedList(position);
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return dataList == null ? 0 : dataList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView attrNameTv;
        TagFlowLayout tagFlowLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            attrNameTv = itemView.findViewById(R.id.tv_attr_name);
            tagFlowLayout = itemView.findViewById(R.id.flow_layout);
        }
    }

    /**
     * pos is the attribute row's adapter position captured at bind time, not a tag index.
     */
    public interface OnSelectListener{
        void select(int pos, String value);
    }
}

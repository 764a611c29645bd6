/*
 * Fills shop rows from a list of ShopPageBoxBean, using the item_shop_product layout. Each row
 * shows the bean's image via Glide, its store name, a count followed by "人兑换", and its price with
 * ".00" removed. Tapping a row passes its bean to the OnItemClick callback given to the
 * constructor. A null list yields no rows.
 */
package com.evleza.haihecomponet.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evleza.haihecomponet.R;
import com.evleza.haihecomponet.bean.ShopPageBoxBean;

import java.util.List;

public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ProductViewHolder> {
    private List<ShopPageBoxBean> list;
    private OnItemClick onItemClick;

    public ProductAdapter(List<ShopPageBoxBean> list, OnItemClick onItemClick) {
        this.list = list;
        this.onItemClick = onItemClick;
    }

    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // A null root means the layout's root layout params are ignored, and RecyclerView applies
        // defaults.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_product,null);
        return new ProductViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        ShopPageBoxBean shopPageBoxBean = list.get(position);
        // The listener is set again on each bind, so recycled rows report their current bean. The
        // callback must be non-null.
        holder.itemView.setOnClickListener(it -> onItemClick.OnItemClick(shopPageBoxBean));
        Glide.with(holder.itemView).load(shopPageBoxBean.getImage()).into(holder.ivProduct);
        holder.tvProductName.setText(shopPageBoxBean.getStore_name());
        holder.tvDHNum.setText(shopPageBoxBean.getFicti()+"人兑换");
        // replace drops every ".00": "120.00" shows "120" and "12.50" stays. Unlike the home list,
        // no "¥" is added, and getPrice must be non-null.
        holder.tvDHPrice.setText(shopPageBoxBean.getPrice().replace(".00",""));
    }

    @Override
    public int getItemCount() {
        // A null list reports zero items.
        return list == null ? 0 : list.size();
    }

    /**
     * Caches the row's views once so binding needs no lookups.
     */
    class ProductViewHolder extends RecyclerView.ViewHolder{
        ImageView ivProduct;
        TextView tvProductName,tvDHNum,tvDHPrice;
        public ProductViewHolder(@NonNull View itemView) {
            super(itemView);
            ivProduct = itemView.findViewById(R.id.ivProduct);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvDHNum = itemView.findViewById(R.id.tvDHNum);
            tvDHPrice = itemView.findViewById(R.id.tvDHPrice);
        }
    }

    /**
     * Receives the bean of the tapped row.
     */
    public interface OnItemClick{
        void OnItemClick(ShopPageBoxBean shopPageBoxBean);
    }
}

/*
 * Renders each attribute value string as a tag and restyles it when its selection changes: a
 * selected tag gets white text on a red background, and an unselected one gets dark grey text on
 * light grey.
 */
package com.evleza.awardframework.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evleza.awardframework.R;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;

import java.util.List;

public class TagFlowAdapter extends TagAdapter<String> {

    public TagFlowAdapter(List<String> datas) {
        super(datas);
    }

    @Override
    public View getView(FlowLayout parent, int position, String s) {
        // Each call inflates a fresh view, and nothing is reused.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type, parent, false);
        TextView tvType = view.findViewById(R.id.tv_type);
        tvType.setText(s);
        return view;
    }

    @Override
    public void onSelected(int position, View view) {
        ((TextView)view.findViewById(R.id.tv_type)).setTextColor(Color.parseColor("#FFFFFF"));
        // The colours are applied to the tv_type child inside the tag view, so the item layout
        // must contain that id.
        view.findViewById(R.id.tv_type).setBackgroundColor(Color.parseColor("#FF0033"));
        super.onSelected(position, view);
    }

    @Override
    public void unSelected(int position, View view) {
        ((TextView)view.findViewById(R.id.tv_type)).setTextColor(Color.parseColor("#333333"));
        view.findViewById(R.id.tv_type).setBackgroundColor(Color.parseColor("#F2F2F2"));
        // Restores the default colours so that a deselected tag looks the same as one that was
        // never chosen.
        super.unSelected(position, view);
    }
}

/*
 * Stand-in for FlowLayout (com.zhy:flowlayout-lib), which no registry here serves: only the
 * members the plug-ins call. A FlowLayout of tags where one tag at a time is selected.
 */
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashSet;
import java.util.Set;

/**
 * Tags from a TagAdapter, laid out in rows. A tap selects the tag (the one selected before is
 * unselected; a tap on the selected tag unselects it), reports the selection, then the tap.
 */
public class TagFlowLayout extends FlowLayout {

    public interface OnSelectListener {
        void onSelected(Set<Integer> selectPosSet);
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private TagAdapter<?> adapter;
    private final Set<Integer> selected = new HashSet<>();
    private OnSelectListener onSelectListener;
    private OnTagClickListener onTagClickListener;

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    public void setOnTagClickListener(OnTagClickListener onTagClickListener) {
        this.onTagClickListener = onTagClickListener;
    }

    public void setAdapter(TagAdapter<?> adapter) {
        this.adapter = adapter;
        adapter.setOnDataChanged(this::showTags);
        showTags();
    }

    private <T> void showTags() {
        @SuppressWarnings("unchecked")
        TagAdapter<T> tags = (TagAdapter<T>) adapter;
        removeAllViews();
        selected.clear();
        for (int i = 0; i < tags.getCount(); i++) {
            View view = tags.getView(this, i, tags.getItem(i));
            addView(view);
            if (tags.getPreCheckedList().contains(i)) {
                selected.add(i);
                tags.onSelected(i, view);
            }
            int position = i;
            view.setOnClickListener(v -> onTagTapped(v, position));
        }
    }

    private void onTagTapped(View view, int position) {
        if (selected.remove(position)) {
            adapter.unSelected(position, view);
        } else {
            for (Integer old : selected) {
                adapter.unSelected(old, getChildAt(old));
            }
            selected.clear();
            selected.add(position);
            adapter.onSelected(position, view);
        }
        if (onSelectListener != null) {
            onSelectListener.onSelected(new HashSet<>(selected));
        }
        if (onTagClickListener != null) {
            onTagClickListener.onTagClick(view, position, this);
        }
    }
}

/*
 * RecyclerView that installs its own reversed vertical layout each time an adapter is attached
 * through the typed setAdapter.
 */
package com.talvolix.imui.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 消息列表，最新的消息（位置 0）在最下方
 */
public class MessageList extends RecyclerView {

    public MessageList(Context context) {
        super(context);
    }

    public MessageList(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置反向的 LinearLayoutManager，并交给 adapter（adapter.getLayoutManager() 由此获得）
     */
    public void setAdapter(MsgListAdapter<?> adapter) {
        // The third argument, reverseLayout true, is what places position 0 at the bottom.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        setLayoutManager(layoutManager);
        // The adapter keeps this same instance for scrolling in addToStart, so a manager set later
        // through setLayoutManager alone would not reach it.
        adapter.setLayoutManager(layoutManager);
        super.setAdapter(adapter);
    }
}

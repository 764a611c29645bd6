/*
 * A fixed eight-column grid whose columns stretch to fill the width. Both constructors end in the
 * two-argument one, which sets that layout.
 */
package com.talvolix.imui.emoji;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 表情面板：emoji 网格，内容由 SimpleCommonUtils.getCommonAdapter 提供
 */
public class EmojiView extends GridView {

    public EmojiView(Context context) {
        this(context, null);
    }

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(8);
        setStretchMode(STRETCH_COLUMN_WIDTH);
    }
}

/*
 * A TextView that reports itself focused whatever its real focus state, so focus-gated TextView
 * behaviour such as marquee scrolling keeps running. All four constructors pass straight through
 * to TextView.
 */
package com.evleza.haihecomponet.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PmdTextView extends TextView {


    public PmdTextView(Context context) {
        super(context);
    }

    public PmdTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PmdTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PmdTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    // 这个函数必须写，否则不会走马灯效果
    @Override
    public boolean isFocused() {
        // Any other code that asks this view whether it is focused also gets true.
        return true;
    }

}

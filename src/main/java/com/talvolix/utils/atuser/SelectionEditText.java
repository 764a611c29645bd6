/*
 * EditText subclass that forwards each selection change to one optional listener after the
 * platform's own handling. Only one listener is held; setting another replaces it, and null turns
 * forwarding off.
 */
package com.talvolix.utils.atuser;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 能监听光标变化的输入框（AtUserHelper 用它让光标不落在 @ 中间）
 */
public class SelectionEditText extends EditText {

    public interface OnSelectionChangeListener {
        void onSelectionChange(int selStart, int selEnd);
    }

    private OnSelectionChangeListener selectionChangeListener;

    public SelectionEditText(Context context) {
        super(context);
    }

    public SelectionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSelectionChangeListener(OnSelectionChangeListener listener) {
        selectionChangeListener = listener;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The check also covers selection changes reported before any listener is set, such as
        // during construction.
        if (selectionChangeListener != null) {
            selectionChangeListener.onSelectionChange(selStart, selEnd);
        }
    }
}

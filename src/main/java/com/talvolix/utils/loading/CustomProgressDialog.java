/*
 * Builds a title-less dialog entirely in code: a vertical, centred LinearLayout with a ProgressBar
 * above a white TextView on a translucent black panel, over a transparent window. The private
 * constructor means instances come only from createDialog, and setMessage updates the single
 * TextView.
 */
package com.talvolix.utils.loading;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框：转圈和一行提示文字
 */
public class CustomProgressDialog extends Dialog {

    private final TextView tvMessage;

    private CustomProgressDialog(Context context) {
        super(context);
        // The window feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        // 16dp converted to pixels; at density 2.0 that is 32px on each side.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        content.setPadding(pad, pad, pad, pad);
        content.setBackgroundColor(0xCC000000);
        content.addView(new ProgressBar(context));
        tvMessage = new TextView(context);
        tvMessage.setTextColor(Color.WHITE);
        content.addView(tvMessage);
        setContentView(content);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches never close it; back-key cancelling is controlled separately through
        // setCancelable.
        setCanceledOnTouchOutside(false);
    }

    public static CustomProgressDialog createDialog(Context context) {
        return new CustomProgressDialog(context);
    }

    public void setMessage(String message) {
        tvMessage.setText(message);
    }
}

/*
 * Builds a small loading dialog in code: a spinner above a white line of text on a translucent
 * dark panel. The text can be changed later through setMessage.
 */
package com.evleza.awardframework.loading;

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
 * 加载框：转圈和一行提示文字
 */
public class CustomProgressDialog extends Dialog {

    private final TextView messageTv;

    public CustomProgressDialog(Context context) {
        super(context);
        // This must run before setContentView below, because Android rejects window features
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Converts 16 dp to pixels. For example, a density of 2.0 gives 32 px of padding on each
        // side.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(Color.parseColor("#CC000000"));
        layout.addView(new ProgressBar(context));
        messageTv = new TextView(context);
        messageTv.setTextColor(Color.WHITE);
        layout.addView(messageTv);
        setContentView(layout);
        if (getWindow() != null) {
            // Clears the default window background so that only the panel's own colour shows.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public void setMessage(String message) {
        messageTv.setText(message);
    }
}

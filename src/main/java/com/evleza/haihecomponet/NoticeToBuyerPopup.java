/*
 * Shows the buyer notice as HTML in a popup, with its images fetched by HtmlHttpImageGetter. A
 * confirm button closes it, and it scales from the center while fading in and out.
 */
package com.evleza.haihecomponet;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import org.sufficientlysecure.htmltextview.HtmlHttpImageGetter;
import org.sufficientlysecure.htmltextview.HtmlTextView;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AlphaConfig;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.ScaleConfig;

public class NoticeToBuyerPopup extends BasePopupWindow {

    private HtmlTextView noticeTv;
    private TextView sureTv;

    public NoticeToBuyerPopup(Context context, String html) {
        super(context);
        // The content view must be set before initView, because findViewById looks inside it.
        setContentView(R.layout.popup_notice_to_buyer);
        initView(html);
    }

    private void initView(String html) {
        noticeTv = findViewById(R.id.tv_notice);
        sureTv = findViewById(R.id.tv_sure);
        sureTv.setOnClickListener(this::onSureClick);

        noticeTv.setHtml(html, new HtmlHttpImageGetter(noticeTv, null, true));
    }


    /**
     * Only closes the popup, so the same instance can be shown again later.
     */
    public void onSureClick(View view) {
        dismiss();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withScale(ScaleConfig.CENTER)
                .withAlpha(AlphaConfig.IN)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withScale(ScaleConfig.CENTER)
                .withAlpha(AlphaConfig.OUT)
                .toDismiss();
    }
}

/*
 * Static helpers that create a loading dialog and show or hide it, each doing nothing when handed
 * a null dialog.
 */
package com.evleza.awardframework.loading;

import android.app.Dialog;
import android.content.Context;

/**
 * 加载框的创建、显示和隐藏
 */
public class LoadingDialogUtil {

    /**
     * The type is ignored, so every call builds a new CustomProgressDialog.
     */
    public static Dialog getLoadingDialog(Context context, LoadingType type) {
        // 目前只有 GENERAL 一种样式
        return new CustomProgressDialog(context);
    }

    /**
     * @param cancelable 返回键能否关闭
     * @param message    提示文字
     */
    public static void showLoading(Dialog dialog, boolean cancelable, String message) {
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(cancelable);
        // Other Dialog subclasses keep their current text, because only CustomProgressDialog has
        // setMessage.
        if (dialog instanceof CustomProgressDialog) {
            ((CustomProgressDialog) dialog).setMessage(message);
        }
        // A dialog that is already showing only picks up the new cancelable flag and text.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void hideLoading(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

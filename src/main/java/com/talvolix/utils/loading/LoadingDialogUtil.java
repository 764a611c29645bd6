/*
 * Static helpers around CustomProgressDialog; showing, hiding and the showing check each do
 * nothing, or return false, when given a null dialog.
 */
package com.talvolix.utils.loading;

import android.app.Dialog;
import android.content.Context;

/**
 * 加载框的创建、显示与隐藏
 */
public class LoadingDialogUtil {

    /**
     * The type argument is ignored; each call returns a new CustomProgressDialog.
     */
    public static Dialog getLoadingDialog(Context context, LoadingType type) {
        return CustomProgressDialog.createDialog(context);
    }

    public static void showLoading(CustomProgressDialog dialog, boolean cancelable, String msg) {
        if (dialog == null) {
            return;
        }
        dialog.setCancelable(cancelable);
        dialog.setMessage(msg);
        // A repeat call still updates the message and cancelability, but does not show the dialog
        // twice.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void hideLoading(CustomProgressDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static boolean isShowing(CustomProgressDialog dialog) {
        return dialog != null && dialog.isShowing();
    }
}

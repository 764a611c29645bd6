/*
 * Shows a dialog titled 开奖信息 that lists each given string as a row, with a 关闭 button, through one
 * lazily created shared instance.
 */
package com.talvolix.view;

import android.app.AlertDialog;
import android.content.Context;

import java.util.List;

/**
 * 开奖信息对话框：逐行列出给定的内容
 */
public class LotteryDialogUtils {

    private static LotteryDialogUtils instance;

    public static LotteryDialogUtils getInstance() {
        if (instance == null) {
            instance = new LotteryDialogUtils();
        }
        return instance;
    }

    public void showLotteryDialog(Context context, List<String> list) {
        new AlertDialog.Builder(context)
                .setTitle("开奖信息")
                .setItems(list.toArray(new String[0]), null)
                .setPositiveButton("关闭", null)
                .show();
    }
}

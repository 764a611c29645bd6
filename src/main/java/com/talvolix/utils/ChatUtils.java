/*
 * Small chat UI helpers: converting dp to pixels, showing a countdown in a TextView that calls
 * back when it reaches zero, and copying text to the clipboard with a toast. Each animated second
 * of the countdown is split into hours, minutes and seconds by timeConversion before display.
 */
package com.talvolix.utils;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.TypedValue;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;
import android.widget.Toast;

public class ChatUtils {
    /**
     * 工具方法类 dp2px
     *
     * @param context
     * @param dpVal
     * @return
     */
    public static float dp2px(Context context, float dpVal) {
        // Uses the display density, so 10 dp on a screen with density 3.0 gives 30 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal,
                context.getResources().getDisplayMetrics()
        );
    }

    // 属性动画实现倒计时效果
    public static void startCountDown(boolean isJockey, int time, TextView view, String RPid, TimeEndListener timeEndListener) {
        // Counts whole seconds from time down to 0 over time*1000 ms with a linear interpolator,
        // so the displayed value drops about once per second.
        ValueAnimator animator = ValueAnimator.ofInt(time, 0);
        animator.setDuration(time * 1000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation -> {
            int curValue = (int) animation.getAnimatedValue();

            String[] times = timeConversion(curValue);
            // When isJockey is true the text uses words: "S秒" under a minute, "M分S秒" under an
            // hour, otherwise "H时M分" without seconds. When it is false the text is "MM:SS" or
            // "HH:MM:SS". For 3725 s this gives "01时02分" or "01:02:05".
            if (isJockey) {
                if (times[0].equals("00")) {
                    if (times[1].equals("00")) {
                        view.setText(times[2] + "秒");
                    } else {
                        view.setText(times[1] + "分" + times[2] + "秒");
                    }
                } else {
                    view.setText(times[0] + "时" + times[1] + "分");
                }
            } else {
                if (times[0].equals("00")) {
                    view.setText(times[1] + ":" + times[2]);
                } else {
                    view.setText(times[0] + ":" + times[1] + ":" + times[2]);
                }
            }
            // At 0 the animator is paused rather than ended, and the pause listener below reports
            // RPid through timeEndListener.
            if (curValue==0){
                animator.pause();
            }
        });
        animator.addPauseListener(new Animator.AnimatorPauseListener() {
            @Override
            public void onAnimationPause(Animator animation) {
                timeEndListener.timeEnd(RPid);
            }

            @Override
            public void onAnimationResume(Animator animation) {

            }
        });

        animator.start();
    }

    // 把秒转成 时分秒
    private static String[] timeConversion(int time) {
        // Returns hour, minute and second as strings padded to two digits. Hours are not capped,
        // so 360000 s gives "100", "00", "00".
        String[] timeStr = new String[3];

        if (time < 60) {
            timeStr[0] = "00";
            timeStr[1] = "00";
            if (time < 10) {
                timeStr[2] = "0" + time;
            } else {
                timeStr[2] = String.valueOf(time);
            }
        } else if (time < 3600) {
            timeStr[0] = "00";
            int minute = time / 60;
            if (minute < 10) {
                timeStr[1] = "0" + minute;
            } else {
                timeStr[1] = String.valueOf(minute);
            }
            int second = time % 60;
            if (second < 10) {
                timeStr[2] = "0" + second;
            } else {
                timeStr[2] = String.valueOf(second);
            }
        } else {
            // For 3725: 3725/3600 = 1 hour, 3725%3600 = 125 so 2 minutes, and 125%60 = 5 seconds.
            int hour = time / 3600;
            int minute = time % 3600 / 60;
            int second = time % 3600 % 60;

            if (hour < 10) {
                timeStr[0] = "0" + hour;
            } else {
                timeStr[0] = String.valueOf(hour);
            }

            if (minute < 10) {
                timeStr[1] = "0" + minute;
            } else {
                timeStr[1] = String.valueOf(minute);
            }

            if (second < 10) {
                timeStr[2] = "0" + second;
            } else {
                timeStr[2] = String.valueOf(second);
            }
        }
        return timeStr;
    }

    //复制内容到剪切板
    public static void copyContentToClipboard(String content, Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        String label = "Label";
        // Replaces the current primary clip with content as plain text, then confirms with a short
        // toast.
        ClipData clip = ClipData.newPlainText(label, content);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, "已复制到剪切板", Toast.LENGTH_SHORT).show();
    }


    /**
     * Receives the id passed to startCountDown once that countdown reaches zero.
     */
    public interface TimeEndListener {
        void timeEnd(String timeId);
    }
}

/*
 * Starts an endless up-and-down bobbing animation on the given view.
 */
package com.evleza.awardframework.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class AnimUtil {
    public static void animator1Set(View view) {
        // The view moves from 80 pixels below its laid-out place up to it in 1000 ms, and REVERSE
        // then brings it back down, so one full bob takes 2000 ms.
        ObjectAnimator   objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 80, 0);
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);  //设置动画重复次数
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE); //动画循环模式
        objectAnimator.setInterpolator(new LinearInterpolator());
        objectAnimator.start();
    }
}

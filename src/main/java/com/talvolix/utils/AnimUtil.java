/*
 * Builds one looping property animation that pulses a view's scale and wiggles its rotation at the
 * same time, using keyframes placed at fractions of each cycle.
 */
package com.talvolix.utils;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

public class AnimUtil {

    //抖动动画
    public static void startShakeByPropertyAnim(View view, float scaleSmall, float scaleLarge, float shakeDegrees, long duration) {

        //如果View为null，不执行动画
        if (view == null) {
            return;
        }

        //先通过关键帧设置View的变化
        Keyframe kf0 = Keyframe.ofFloat(0, 1f);
        // Scale goes from 1 to scaleSmall at a quarter of the cycle, holds scaleLarge from half to
        // three quarters, then returns to 1. With duration 800 ms the shrink peaks at 200 ms and
        // the enlarged size holds from 400 to 600 ms.
        Keyframe kf1 = Keyframe.ofFloat(0.25f, scaleSmall);
        Keyframe kf2 = Keyframe.ofFloat(0.5f, scaleLarge);
        Keyframe kf3 = Keyframe.ofFloat(0.75f, scaleLarge);
        Keyframe kf4 = Keyframe.ofFloat(1, 1f);
        PropertyValuesHolder pvhScaleX = PropertyValuesHolder.ofKeyframe(View.SCALE_X, kf0, kf1, kf2, kf3, kf4);

        // Y uses the same timeline as X so the view scales evenly.
        Keyframe kf00 = Keyframe.ofFloat(0, 1f);
        Keyframe kf11 = Keyframe.ofFloat(0.25f, scaleSmall);
        Keyframe kf22 = Keyframe.ofFloat(0.5f, scaleLarge);
        Keyframe kf33 = Keyframe.ofFloat(0.75f, scaleLarge);
        Keyframe kf44 = Keyframe.ofFloat(1, 1f);
        PropertyValuesHolder pvhScaleY = PropertyValuesHolder.ofKeyframe(View.SCALE_Y, kf00, kf11, kf22, kf33, kf44);

        // Rotation flips between -shakeDegrees and +shakeDegrees every tenth of the cycle and
        // starts and ends at 0, so each repeat joins smoothly; with 800 ms that is one flip every
        // 80 ms.
        Keyframe k0 = Keyframe.ofFloat(0f, 0f);
        Keyframe k1 = Keyframe.ofFloat(.1f, -shakeDegrees);
        Keyframe k2 = Keyframe.ofFloat(.2f, shakeDegrees);
        Keyframe k3 = Keyframe.ofFloat(.3f, -shakeDegrees);
        Keyframe k4 = Keyframe.ofFloat(.4f, shakeDegrees);
        Keyframe k5 = Keyframe.ofFloat(.5f, -shakeDegrees);
        Keyframe k6 = Keyframe.ofFloat(.6f, shakeDegrees);
        Keyframe k7 = Keyframe.ofFloat(.7f, -shakeDegrees);
        Keyframe k8 = Keyframe.ofFloat(.8f, shakeDegrees);
        Keyframe k9 = Keyframe.ofFloat(.9f, -shakeDegrees);
        Keyframe k10 = Keyframe.ofFloat(1f, 0f);
        PropertyValuesHolder pvhRotation = PropertyValuesHolder.ofKeyframe(View.ROTATION, k0, k1, k2, k3, k4, k5, k6, k7, k8, k9, k10);

        //通过PropertyValuesHolder属性动画持有者的ofKeyFrame方法将关键帧设置到属性动画持有者
        //通过ObjectAnimator的ofPropertyValuesHolder方法将属性动画持有者添加到ObjectAnimator属性动画中
        //通过设置的scaleX和scaleY和rotation调整View
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, pvhScaleX, pvhScaleY, pvhRotation);

        // Each cycle lasts duration ms, and at every restart the view is back at scale 1 and
        // rotation 0.
        objectAnimator.setDuration(duration);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);  //设置属性动画的重复次数 ValueAnimator.INFINITE代表一直重复下去
        objectAnimator.start();  //开启属性动画
    }
}

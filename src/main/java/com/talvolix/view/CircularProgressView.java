/*
 * Draws a faint full ring with a colored arc over it that starts at the top and sweeps in
 * proportion to a 0–100 progress value, and animates that value toward a new target. setProgress
 * replaces any running animator. Each animation frame stores the interpolated value in progress
 * and invalidates the view, and onDraw reads progress to size the arc.
 */
package com.talvolix.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度：setProgress 在给定时间内从当前进度走到目标百分比
 */
public class CircularProgressView extends View {

    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ValueAnimator animator;
    private float progress;

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints share a stroke of 4 dp in pixels, for example 12 px at density 3, so the arc
        // lies exactly on the backing ring.
        float stroke = 4 * getResources().getDisplayMetrics().density;
        backPaint.setStyle(Paint.Style.STROKE);
        backPaint.setStrokeWidth(stroke);
        backPaint.setColor(0x66FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(0xFFFFD54F);
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public void setProgress(int percent, long animMillis) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from the current value, which may be mid-animation, so a new target continues
        // from where the arc is. Cancelling first stops the old animator from writing progress
        // afterwards.
        animator = ValueAnimator.ofFloat(progress, percent);
        // A negative duration is clamped to zero.
        animator.setDuration(Math.max(0, animMillis));
        animator.addUpdateListener(animation -> {
            progress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = backPaint.getStrokeWidth() / 2;
        // Insets the oval by half the stroke so the stroke stays inside the view bounds.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(rect, backPaint);
        // Sweeps 3.6 degrees per percent, clockwise from -90 (the top). For example, progress 25
        // sweeps 90 degrees and ends at the right.
        canvas.drawArc(rect, -90, 360 * progress / 100, false, progressPaint);
    }
}

/*
 * Draws a speed gauge as two stroked arcs on one oval. A faint 270-degree track starts at 135
 * degrees, from the lower left clockwise round to the lower right, and a green arc of degree
 * degrees lies over it. setCompleteDegreeWithAddReduce maps a speed to an angle and animates
 * degree there from its current value; reset sets it to 0 at once.
 */
package com.qb.mon.internal.wifi.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The speed gauge: a 270 degree track with an arc over it that grows or shrinks to the latest
 * speed, full at MAX_SPEED Mb/s.
 */
public class DownloadLock extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP = 270f;
    private static final float MAX_SPEED = 100f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float degree;
    private ValueAnimator animator;

    public DownloadLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A 12 dp stroke, converted to pixels by the screen density.
        float stroke = 12 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.parseColor("#33FFFFFF"));
        // Copies the stroke width, style and round cap, so the two arcs differ only in colour.
        arcPaint.set(trackPaint);
        arcPaint.setColor(Color.parseColor("#FF4CAF50"));
    }

    /** Moves the arc from where it stands up or down to the given speed in Mb/s. */
    public void setCompleteDegreeWithAddReduce(float speed) {
        // Clamps the speed to 0..100, then scales it: 50 Mb/s gives 135 degrees, 150 gives the
        // full 270, and a negative speed gives 0.
        float target = SWEEP * Math.max(0f, Math.min(speed, MAX_SPEED)) / MAX_SPEED;
        // Cancelling first stops an older animation from overwriting degree. The new one starts
        // from wherever the arc was left.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(degree, target);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                degree = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void reset() {
        // Cancels first so a running animation cannot raise degree above 0 again.
        if (animator != null) animator.cancel();
        degree = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke width so the stroke's outer edge stays inside the padding.
        float inset = trackPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(oval, START_ANGLE, SWEEP, false, trackPaint);
        if (degree > 0) canvas.drawArc(oval, START_ANGLE, degree, false, arcPaint);
    }
}

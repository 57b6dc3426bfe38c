/*
 * Drives a ShimmerTextView's sweep with a ValueAnimator that runs from 0 to 1 and repeats without
 * end, passing each value to setShimmerFraction. Cancelling triggers stopShimmer, which removes
 * the shader and leaves plain text. setDuration and setStartDelay only affect the next start, not
 * a sweep already running.
 */
package com.qb.mon.internal.locker.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

/** Sweeps the shimmer across a ShimmerTextView again and again until cancelled. */
public class ShimmerAnimator {
    private long duration;
    private long startDelay;
    private ValueAnimator animator;

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void start(final ShimmerTextView view) {
        // Cancels any running sweep first, so only one animator drives a view at a time. Its
        // cancel listener clears that old view's shader before the new sweep begins.
        cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        animator.setStartDelay(startDelay);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setShimmerFraction((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animation) {
                view.stopShimmer();
            }
        });
        animator.start();
    }

    public void cancel() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }
}

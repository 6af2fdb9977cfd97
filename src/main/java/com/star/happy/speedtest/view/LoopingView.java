package com.star.happy.speedtest.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A view redrawn through one endless linear animation, such as a radar sweep or a signal pulse.
 * fraction runs from 0 to 1 once per round.
 */
abstract class LoopingView extends View {
    protected float fraction;
    private ValueAnimator animator;

    LoopingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Restarts from the beginning; a second call while running replaces the running animator.
     */
    protected void startLoop(long roundMs) {
        stopLoop();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(roundMs);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            fraction = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Safe to call when not running; the drawing freezes where it is.
     */
    protected void stopLoop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // An infinite animator would otherwise keep the detached view alive.
        stopLoop();
        super.onDetachedFromWindow();
    }
}

package com.star.happy.speedtest.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.core.content.ContextCompat;

import com.star.happy.speedtest.netmanager.R;

/**
 * Rings that grow out of the centre and fade as they widen, like a signal pulse. SignalActivity
 * runs it between onResume and onPause.
 */
public class CircleAnimView extends View {
    private static final int RING_COUNT = 3;
    private static final long PULSE_MS = 2400L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;
    private ValueAnimator animator;
    private float phase;

    public CircleAnimView(Context context) {
        this(context, null);
    }

    public CircleAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ContextCompat.getColor(context, R.color.colorPrimary);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void startAnim() {
        stopAnim();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(PULSE_MS);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            phase = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Safe to call when not running; the rings freeze where they are.
     */
    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy) - paint.getStrokeWidth();
        if (maxRadius <= 0f) {
            return;
        }
        // The rings are spaced evenly in phase, so one is always starting as another fades out.
        for (int i = 0; i < RING_COUNT; i++) {
            float p = (phase + (float) i / RING_COUNT) % 1f;
            paint.setColor(color);
            paint.setAlpha((int) ((1f - p) * 255));
            canvas.drawCircle(cx, cy, maxRadius * p, paint);
        }
    }
}

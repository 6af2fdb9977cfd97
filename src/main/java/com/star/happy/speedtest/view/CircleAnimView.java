package com.star.happy.speedtest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.star.happy.speedtest.netmanager.R;

/**
 * Rings that grow out of the centre and fade as they widen, like a signal pulse. SignalActivity
 * runs it between onResume and onPause.
 */
public class CircleAnimView extends LoopingView {
    private static final int RING_COUNT = 3;
    private static final long PULSE_MS = 2400L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int color;

    public CircleAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ContextCompat.getColor(context, R.color.colorPrimary);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
    }

    public void startAnim() {
        startLoop(PULSE_MS);
    }

    public void stopAnim() {
        stopLoop();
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
            float p = (fraction + (float) i / RING_COUNT) % 1f;
            paint.setColor(color);
            paint.setAlpha((int) ((1f - p) * 255));
            canvas.drawCircle(cx, cy, maxRadius * p, paint);
        }
    }
}

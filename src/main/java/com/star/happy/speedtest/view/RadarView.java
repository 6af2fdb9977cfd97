package com.star.happy.speedtest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.star.happy.speedtest.netmanager.R;

/**
 * Radar shown while the boost screen scans apps: three rings and a sweep line trailed by a faint
 * sector, turning once every ROUND_MS between start() and stop().
 */
public class RadarView extends LoopingView {
    private static final long ROUND_MS = 1500L;
    private static final float TRAIL_ANGLE = 60f;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(density);
        ringPaint.setColor(ContextCompat.getColor(context, R.color.gauge_track));
        sectorPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        // The sector is a translucent trail so the rings stay visible through it.
        sectorPaint.setAlpha(80);
        linePaint.setStrokeWidth(2f * density);
        linePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void start() {
        startLoop(ROUND_MS);
    }

    /**
     * Safe to call when not started, as BoostActivity stops it both on pause and after the scan.
     */
    public void stop() {
        stopLoop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth();
        if (radius <= 0f) {
            return;
        }
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, ringPaint);
        }
        // Canvas angles run clockwise from 3 o'clock; -90 puts the sweep's start at 12 o'clock.
        float lineAngle = fraction * 360f - 90f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(bounds, lineAngle - TRAIL_ANGLE, TRAIL_ANGLE, true, sectorPaint);
        double rad = Math.toRadians(lineAngle);
        canvas.drawLine(cx, cy, cx + (float) (Math.cos(rad) * radius),
                cy + (float) (Math.sin(rad) * radius), linePaint);
    }
}

package com.star.happy.speedtest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.star.happy.speedtest.netmanager.R;

/**
 * Ring filled clockwise from 12 o'clock by signal strength: MIN_DBM or weaker is empty and
 * MAX_DBM or stronger is full, so the screen's -30 "strong" level reads as a full ring.
 */
public class CircleProgress extends View {
    private static final int MIN_DBM = -110;
    private static final int MAX_DBM = -30;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float fraction;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8f * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.gauge_track));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Takes the signal level in dBm. For example, -70 fills half the ring.
     */
    public void setProgress(int dBm) {
        int clamped = Math.max(MIN_DBM, Math.min(MAX_DBM, dBm));
        fraction = (float) (clamped - MIN_DBM) / (MAX_DBM - MIN_DBM);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Half the stroke is inset so the ring is not clipped at the view's edges.
        float inset = trackPaint.getStrokeWidth() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - inset;
        if (radius <= 0f) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(bounds, 0f, 360f, false, trackPaint);
        if (fraction > 0f) {
            canvas.drawArc(bounds, -90f, 360f * fraction, false, progressPaint);
        }
    }
}

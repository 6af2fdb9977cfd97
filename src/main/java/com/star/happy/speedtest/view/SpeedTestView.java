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
 * Speed gauge: a 270° track, an arc filled up to the current speed and a needle at its end. The
 * scale is linear from 0 to MAX_MBPS.
 */
public class SpeedTestView extends View {
    private static final float MAX_MBPS = 100f;
    // The gap of the 270° dial is at the bottom: it starts at 135° (lower left, clockwise from
    // 3 o'clock) and ends at 45° (lower right).
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private float mbps;

    public SpeedTestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(ContextCompat.getColor(context, R.color.gauge_track));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        needlePaint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    /**
     * Takes bytes per second, the unit SpeedTester reports, and shows it in Mbps (bytes * 8 /
     * 1024 / 1024, matching the page's text). Values above the scale pin the needle at the top.
     */
    public void setSpeed(float bytesPerSecond) {
        float value = bytesPerSecond * 8f / 1024f / 1024f;
        // NaN fails both comparisons, so it is caught by the first test and shown as zero.
        if (!(value > 0f)) {
            value = 0f;
        } else if (value > MAX_MBPS) {
            value = MAX_MBPS;
        }
        mbps = value;
        invalidate();
    }

    public void reset() {
        mbps = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        if (size <= 0f) {
            return;
        }
        // The stroke scales with the view; half of it is inset so the round caps stay inside.
        float stroke = size / 16f;
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = (size - stroke) / 2f;
        trackPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeWidth(stroke);
        needlePaint.setStrokeWidth(stroke / 3f);
        arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);

        float sweep = SWEEP_ANGLE * mbps / MAX_MBPS;
        canvas.drawArc(arcBounds, START_ANGLE, SWEEP_ANGLE, false, trackPaint);
        if (sweep > 0f) {
            canvas.drawArc(arcBounds, START_ANGLE, sweep, false, arcPaint);
        }

        // The needle stops short of the arc so it does not cover the filled stroke.
        double angle = Math.toRadians(START_ANGLE + sweep);
        float length = radius - stroke * 1.5f;
        canvas.drawLine(cx, cy, cx + (float) (Math.cos(angle) * length),
                cy + (float) (Math.sin(angle) * length), needlePaint);
        canvas.drawCircle(cx, cy, stroke / 2f, needlePaint);
    }
}

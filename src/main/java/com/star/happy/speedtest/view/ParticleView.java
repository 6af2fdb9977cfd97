/*
 * Animates a list of Particle objects in a loop. Each onDraw draws every particle, which advances
 * it one frame, and then posts an invalidate 5 ms later, so redrawing continues while the list is
 * non-empty. spawnParticles waits for the next pre-draw pass, so viewWidth and viewHeight from
 * onMeasure are already set when particle positions are randomised.
 */
package com.star.happy.speedtest.view;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleView extends View {
    /**
     * Posted from onDraw; invalidating schedules the next onDraw and keeps the loop running.
     */
    private Runnable redrawTask = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };
    private List<Particle> particles;
    private int viewHeight;
    private int viewWidth;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (this.particles.size() > 0) {
            for (int i = 0; i < this.particles.size(); i++) {
                this.particles.get(i).draw(canvas);
            }
            // getHandler() returns null when the view is not attached to a window. The 5 ms delay
            // is added on top of the time each frame takes to draw.
            getHandler().postDelayed(this.redrawTask, 5);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Defaults of 600x1000 px apply under UNSPECIFIED, are capped under AT_MOST, and are
        // ignored under EXACTLY.
        int height = measureDimension(1000, heightMeasureSpec);
        int width = measureDimension(600, widthMeasureSpec);
        setMeasuredDimension(width, height);
        this.viewWidth = width;
        this.viewHeight = height;
    }

    private void initParticles() {
        this.particles = new ArrayList<>();
    }

    /**
     * An AT_MOST spec takes the smaller of the default and the spec size, so a default of 1000
     * with at-most 800 gives 800.
     */
    private int measureDimension(int defaultSize, int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        // UNSPECIFIED falls through to the default.
        if (mode == MeasureSpec.EXACTLY) {
            return size;
        }
        if (mode != MeasureSpec.AT_MOST) {
            return defaultSize;
        }
        return Math.min(defaultSize, size);
    }

    public ParticleView(Context context) {
        super(context);

        initParticles();
    }

    /**
     * Creates count new particles from the templates' configs. It returns at once for a null or
     * empty list, and a count of 0 adds nothing.
     */
    public void spawnParticles(final List<Particle> list, final int count) {
        if (list == null || list.size() == 0) {
            return;
        }
        final int size = list.size();
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes it run only once for each spawnParticles call.
                ParticleView.this.getViewTreeObserver().removeOnPreDrawListener(this);
                for (int i = 0; i < count; i++) {
                    // Reuse templates in order, then pick random ones once they run out
                    int index = i < size ? i : new Random().nextInt(size);
                    ParticleView.this.particles.add(new Particle(list.get(index).config, ParticleView.this.viewWidth, ParticleView.this.viewHeight));
                }
                ParticleView.this.invalidate();
                // Returning true lets the current draw pass go ahead.
                return true;
            }
        });
    }
}

/*
 * Draws one particle frame by frame and checks its sideways swing: the first frame moves x by
 * sin(1) * 10, and over 40 more frames x never passes the right bound.
 */
package com.star.happy.speedtest.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.star.happy.speedtest.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParticleTest {

    @Test
    public void theBuildersSwingMovesADropSidewaysAndBackOnScreen() {
        // A 10 x 10 bitmap, so the bound used below is 100 plus 10.
        Bitmap dot = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        Particle.ParticleBuilder builder = new Particle.ParticleBuilder(
                new BitmapDrawable(TestEnv.app().getResources(), dot)).setMotion(50, false, false);
        Particle drop = new Particle(builder, 100, 100000);
        Canvas canvas = new Canvas();

        float x = drop.x;
        drop.draw(canvas);
        // One draw adds sin(1) * 10, about 8.41, to x, checked within 0.01.
        assertEquals(x + Math.sin(1) * 10, drop.x, 0.01);
        // Forty more frames, each checked so the drop stays within 100 plus the bitmap width.
        for (int i = 0; i < 40; i++) {
            drop.draw(canvas);
            assertTrue(String.valueOf(drop.x), drop.x <= 100 + dot.getWidth());
        }
    }
}

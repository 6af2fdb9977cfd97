/*
 * Moves one bitmap down a canvas with a sideways sway and respawns it above the top once it leaves
 * the area. ParticleBuilder turns a Drawable into a bitmap and holds speed, size and motion
 * settings. The public three-argument constructor copies those settings and places the particle at
 * a random spot up to one screen height above the top. Each draw call first updates the position
 * (sway, then fall), resets the particle if it is out of bounds, and then paints it. Particles
 * from build() get settings only; ParticleView reads just their config to create drawable
 * particles.
 */
package com.star.happy.speedtest.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import java.util.Random;

public class Particle {
    /**
     * Sway angle in radians. Its sine scales the horizontal step, and resetAngle keeps it within
     * plus or minus pi/2.
     */
    private float angle;
    /**
     * Respawn x, picked once in the constructor in [0, screenWidth).
     */
    private int startX;
    private int startY;

    private int width;
    private int height;
    /**
     * Height of this particle's own, possibly scaled, bitmap. reset() starts y at minus this
     * value.
     */
    private float bitmapHeight;

    public float x;
    public float y;

    /**
     * Pixels added to y on each frame.
     */
    public float fallSpeed;

    private Bitmap bitmap;

    private boolean randomScale;
    private boolean randomRotate;
    private boolean randomSwing;
    private boolean randomSpeed;

    public int baseSpeed;
    /**
     * Divided by 50 to give the sway angle in radians.
     */
    public int maxSwing;

    private Random random;

    public ParticleBuilder config;

    /**
     * Shifts x by sin(angle) * 10 px per frame, so an angle of 0.2 moves about 1.99 px. With
     * randomRotate, the angle also drifts by up to 0.0025 rad either way on each frame, and it is
     * clamped only on the next reset.
     */
    private void updateSway() {
        this.x = (float) (this.x + Math.sin(this.angle) * 10.0d);
        if (this.randomRotate) {
            double sign = (double) (random.nextBoolean() ? -1 : 1);
            double randomFactor = Math.random();
            this.angle = (float) (((double) this.angle) + sign * randomFactor * 0.0025d);
        }
    }

    private void moveDown() {
        this.y += this.fallSpeed;
    }

    /**
     * With randomScale, picks a factor from 0.1 to 1.0 in steps of 0.1 and scales the builder's
     * bitmap, so factor 0.3 turns 40x60 into 12x18. Otherwise the particle shares the builder's
     * bitmap. This must run before reset(), which reads bitmapHeight.
     */
    private void prepareBitmap() {
        if (this.randomScale) {
            float scale = ((float) (this.random.nextInt(10) + 1)) * 0.1f;
            this.bitmap = scaleBitmap(this.config.bitmap, (int) (((float) this.config.bitmap.getWidth()) * scale), (int) (((float) this.config.bitmap.getHeight()) * scale));
        } else {
            this.bitmap = this.config.bitmap;
        }
        bitmapHeight = (float) this.bitmap.getHeight();
    }

    /**
     * With randomSpeed, the speed is baseSpeed times 1.1, 1.2 or 1.3, so baseSpeed 10 with step 2
     * gives 12 px per frame. Otherwise it is exactly baseSpeed.
     */
    private void resetSpeed() {
        if (this.randomSpeed) {
            double step = (double) (this.random.nextInt(3) + 1);
            this.fallSpeed = (float) (step * 0.1d + 1.0d);
            this.fallSpeed *= (float) this.baseSpeed;
            return;
        }
        this.fallSpeed = (float) this.baseSpeed;
    }

    /**
     * With randomSwing, the angle is maxSwing/50 times a random value in (-1, 1), so swing 50 with
     * sign -1 and factor 0.4 gives -0.4 rad. Without it, the angle is fixed at maxSwing/50, so
     * swing 100 gives 2.0 rad, which is then clamped.
     */
    private void resetAngle() {
        if (this.randomSwing) {
            double sign = (double) (this.random.nextBoolean() ? -1 : 1);
            double randomFactor = Math.random();
            double swing = (double) this.maxSwing;
            this.angle = (float) (((sign * randomFactor) * swing) / 50.0d);
        } else {
            this.angle = ((float) this.maxSwing) / 50.0f;
        }
        // Clamping to plus or minus pi/2 keeps sin(angle) the same sign as the angle, so a
        // positive swing always drifts right.
        if (this.angle > 1.5707964f) {
            this.angle = 1.5707964f;
        } else if (this.angle < -1.5707964f) {
            this.angle = -1.5707964f;
        }
    }

    private void reset() {
        // x returns to its start; y restarts one bitmap height above the top so the bitmap slides
        // in.
        this.x = (float) this.startX;
        this.y = -this.bitmapHeight;
        resetSpeed();
        resetAngle();
    }

    /**
     * Advances one frame before painting, so each onDraw call both moves and draws the particle. A
     * null Paint uses the default drawing settings.
     */
    public void draw(Canvas canvas) {
        update();
        canvas.drawBitmap(this.bitmap, this.x, this.y, null);
    }

    /**
     * A non-positive screen size is replaced by a bound of 2, because Random.nextInt throws on a
     * bound of zero or less. When the height is positive, startY falls in [-screenHeight, 0), so
     * particles begin staggered above the view.
     */
    public Particle(ParticleBuilder particleBuilder, int screenWidth, int screenHeight) {
        this.random = new Random();
        this.width = screenWidth;
        this.height = screenHeight;
        this.startX = this.random.nextInt(screenWidth <= 0 ? 2 : screenWidth);
        this.startY = this.random.nextInt(screenHeight > 0 ? screenHeight : 2) - screenHeight;
        this.x = (float) this.startX;
        this.y = (float) this.startY;
        this.config = particleBuilder;
        this.randomSpeed = particleBuilder.randomSpeed;
        this.randomScale = particleBuilder.randomScale;
        this.randomSwing = particleBuilder.randomSwing;
        this.randomRotate = particleBuilder.randomRotate;
        this.baseSpeed = particleBuilder.speed;
        this.maxSwing = particleBuilder.swing;
        resetSpeed();
        prepareBitmap();
        resetAngle();
    }

    private void update() {
        updateSway();
        moveDown();
        // The particle resets once it passes the bottom edge or goes more than one bitmap width
        // past either side. The top is not checked, because new particles start above it.
        if (this.y > ((float) this.height) || this.x < ((float) (-this.bitmap.getWidth())) || this.x > ((float) (this.width + this.bitmap.getWidth()))) {
            reset();
        }
    }

    /**
     * Defaults are speed 10, swing 0 and all random flags off. Every particle built from one
     * builder shares its bitmap unless randomScale gives it a scaled copy.
     */
    public static final class ParticleBuilder {
        private Bitmap bitmap;
        private boolean randomScale;
        private boolean randomRotate;
        private boolean randomSpeed;
        private boolean randomSwing;
        private int speed = 10;
        private int swing;

        public ParticleBuilder(Drawable drawable) {
            this.bitmap = drawableToBitmap(drawable);
            this.randomSpeed = false;
            this.randomScale = false;
            this.randomSwing = false;
            this.randomRotate = false;
        }

        public ParticleBuilder setSpeed(int speed, boolean randomSpeed) {
            this.speed = speed;
            this.randomSpeed = randomSpeed;
            return this;
        }

        /**
         * Replaces the drawable's intrinsic size with the given size. randomScale later shrinks
         * particles starting from this size.
         */
        public ParticleBuilder setSize(int width, int height, boolean randomScale) {
            this.bitmap = scaleBitmap(this.bitmap, width, height);
            this.randomScale = randomScale;
            return this;
        }

        public ParticleBuilder setMotion(int swing, boolean randomSwing, boolean randomRotate) {
            this.swing = swing;
            this.randomSwing = randomSwing;
            this.randomRotate = randomRotate;
            return this;
        }

        /**
         * The result has settings only; position, angle and bitmapHeight are set only by the
         * public constructor.
         */
        public Particle build() {
            return new Particle(this);
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A PixelFormat.OPAQUE drawable gets RGB_565; anything else keeps alpha with
        // ARGB_8888. Bitmap.createBitmap throws if the intrinsic width or height is not positive.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before drawing, or the drawable paints into whatever bounds it
        // already has.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The scale factors are the target size over the source size, so 100x50 to 50x50 gives 0.5 and
     * 1.0. The final true turns on filtering while scaling.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(((float) newWidth) / ((float) width), ((float) newHeight) / ((float) height));
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    }

    private Particle(ParticleBuilder particleBuilder) {
        this.config = particleBuilder;
        this.baseSpeed = particleBuilder.speed;
        this.bitmap = particleBuilder.bitmap;
        this.randomSpeed = particleBuilder.randomSpeed;
        this.randomScale = particleBuilder.randomScale;
        this.randomSwing = particleBuilder.randomSwing;
        this.randomRotate = particleBuilder.randomRotate;
    }
}

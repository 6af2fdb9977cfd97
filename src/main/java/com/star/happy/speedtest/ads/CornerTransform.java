package com.star.happy.speedtest.ads;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds an image's corners. The image keeps its size; the rounded
 * shape is inset by the margin on every side, and everything outside it is transparent. Radius and
 * margin are in pixels.
 */
public class CornerTransform implements Transformation {

    /**
     * Which corners are rounded. Only ALL is used, so no other type exists.
     */
    public enum CornerType {
        ALL
    }

    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public CornerTransform(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    /**
     * Always returns a new bitmap, so the source is recycled as Picasso requires.
     */
    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // ARGB_8888 whatever the source's config, so the cut-off corners can be transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        // CornerType.ALL, the only type, rounds all four corners.
        canvas.drawRoundRect(rect, radius, radius, paint);
        source.recycle();
        return bitmap;
    }

    /**
     * Picasso caches transformed images under this key, so it names every value that changes the
     * result.
     */
    @Override
    public String key() {
        return "CornerTransform(radius=" + radius + ", margin=" + margin + ", cornerType=" + cornerType + ")";
    }
}

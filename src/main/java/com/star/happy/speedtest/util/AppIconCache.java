/*
 * Serves app icons as bitmaps from one process-wide LRU cache keyed by label plus package name.
 * getIcon checks the cache first. On a miss, loadIcon asks the PackageManager for the package,
 * converts its icon through Particle.drawableToBitmap and stores the result. When nothing comes
 * back, getIcon returns the launcher foreground drawable's bitmap instead. The cache is built once
 * in the private constructor, which the holder class runs on the first getInstance call.
 */
package com.star.happy.speedtest.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;

import com.star.happy.speedtest.SpeedApplication;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.view.Particle;

public class AppIconCache {

    private static final class InstanceHolder {
        static final AppIconCache instance = new AppIconCache();
    }

    public static AppIconCache getInstance() {
        return InstanceHolder.instance;
    }

    private void initCache() {
        // The budget is one sixth of the heap limit in bytes, the same unit sizeOf uses. With a
        // 192 MB heap limit the cache holds about 32 MB of bitmaps before it evicts the least
        // recently used one.
        final int maxMemorySize = (int) (Runtime.getRuntime().maxMemory() / 6);
        if (cache == null) {
            cache = new LruCache<String, Bitmap>(maxMemorySize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Row bytes times height is the size of the pixel buffer: at 4 bytes per
                    // pixel, a 48 by 48 icon is 192 × 48 = 9216 bytes.
                    return value.getRowBytes() * value.getHeight();
                }

                @Override
                protected void entryRemoved(boolean evicted, String key,
                                            Bitmap oldValue, Bitmap newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                }
            };
        }
    }

    private LruCache<String, Bitmap> cache = null;

    private AppIconCache() {
        initCache();
    }

    // Icons are cached under the app label followed by the package name.
    public Bitmap getIcon(Context context, String label, String packageName) {
        Bitmap bitmap = cache.get(label + packageName);
        if (bitmap == null) {
            bitmap = loadIcon(context, label + packageName, packageName);
        } else {
            return bitmap;
        }

        if (bitmap == null) {
            // The fallback bitmap is not put in the cache, so every later call for the same key
            // tries loadIcon again.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) SpeedApplication.getAppContext().getResources().getDrawable(R.drawable.ic_launcher_foreground);
            bitmap = bitmapDrawable.getBitmap();
        }

        return bitmap;
    }

    private Bitmap loadIcon(Context context, String cacheKey, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);

            String label = packageInfo.applicationInfo.loadLabel(pm).toString();
            String pckgName = packageInfo.packageName;
            // The icon is cached and returned only when the installed label plus package equals
            // the requested key, so a changed label yields null and the caller's fallback.
            if ((label + pckgName).equals(cacheKey)) {
                Bitmap bitmap = Particle.drawableToBitmap(packageInfo.applicationInfo.loadIcon(pm));
                if (bitmap != null) {
                    cache.put(label + pckgName, bitmap);
                    return bitmap;
                }
            }
        } catch (Throwable throwable) {
            // Any failure, including an unknown package name, ends in a null return.
            throwable.printStackTrace();
        }
        return null;
    }
}

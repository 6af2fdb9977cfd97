/*
 * Keeps screen density and pixel size in static fields filled by initScreenMetrics, and converts
 * between dp and pixels with that density. Conversions give 0 or non-finite results until
 * initScreenMetrics has run with a usable context.
 */
package com.star.happy.speedtest.util;

import android.content.Context;
import android.util.DisplayMetrics;

import java.lang.reflect.Field;

public class DisplayUtils
{

  public static float density;
  public static int screenWidth = 0;

  public static int screenHeight = 0;

  public static int dpToPx(float dp)
  {
    // Adding 0.5 before truncating rounds positive values to the nearest pixel: 10 dp at density
    // 2.75 is 27.5, plus 0.5 gives 28.
    return (int) ((double) (dp * density) + 0.5d);
  }

  public static void initScreenMetrics(Context context)
  {
    if (null == context || null == context.getResources())
      return;
    try
    {
      DisplayMetrics dm = context.getResources().getDisplayMetrics();
      density = dm.density;
      int densityDPI = dm.densityDpi;
      screenWidth = dm.widthPixels;
      screenHeight = dm.heightPixels;
      float scaledDensity = dm.scaledDensity;
      float screenWidthDip = DisplayUtils.pxToDp(screenWidth);
      float screenHeightDip = DisplayUtils.pxToDp(screenHeight);
      int statusBarHeight = getStatusBarHeight(context);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public static float pxToDp(int px)
  {
    // This is float division, so a density of 0 gives Infinity, or NaN for 0 px, instead of
    // throwing.
    return px / density;
  }

  public static int getStatusBarHeight(Context context)
  {
    Class<?> c = null;
    Object obj = null;
    Field field = null;
    int resId = 0, statusBarHeight = 0;
    try
    {
      // The status bar dimension id is read by reflection, and any failure leaves the returned
      // height at 0.
      c = Class.forName("com.android.internal.R$dimen");
      obj = c.newInstance();
      field = c.getField("status_bar_height");
      resId = Integer.parseInt(field.get(obj).toString());
      statusBarHeight = context.getResources().getDimensionPixelSize(resId);
    }
    catch (Exception e1)
    {
      e1.printStackTrace();
    }
    return statusBarHeight;
  }
}

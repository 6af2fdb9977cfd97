/*
 * Small static helpers for current date fields, bounded random integers, timestamp text and
 * megabyte sizes.
 */
package com.star.happy.speedtest.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Random;

public class MiscUtils
{

  public static int getCurrentMonth()
  {
    // Calendar.MONTH counts from 0, so January becomes 1.
    return Calendar.getInstance().get(Calendar.MONTH) + 1;
  }

  public static int getCurrentDay()
  {
    return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
  }

  public static int randomInt(int min, int max)
  {
    if (min >= max)
    {
      return -1;
    }
    else
    {
      // min >= max returns -1. For min 3 and max 5, nextInt(3) gives 0..2 evenly, so the result is
      // 3..5.
      return new Random().nextInt(max - min + 1) + min;
    }
  }

  public static String formatDateTime(long time)
  {
    // Uses the default locale and time zone, with a new formatter on each call.
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return sdf.format(time);
  }

  public static String formatFileSize(double bytes)
  {
    String fileSizeString = "";
    if (bytes > 0)
    {
      // Sizes are shown in MiB with no unit, using fewer decimals as they grow. For example,
      // 5,242,880 bytes gives "5.00", while 1500 MiB reaches the last branch and gives "1.46" in
      // GiB. String.format uses the default locale, so the decimal separator may be a comma.
      double tmp = bytes / 1024.0 / 1024.0;
      if (tmp < 10)
      {
        fileSizeString = String.format("%.2f", tmp);
      }
      else if (tmp < 100)
      {
        fileSizeString = String.format("%.1f", tmp);
      }
      else if (tmp < 1000)
      {
        fileSizeString = String.valueOf(Math.round(tmp));
      }
      else
      {
        tmp /= 1024;
        fileSizeString = String.format("%.2f", tmp);
      }
    }
    else
    {
      fileSizeString = "0";
    }

    return fileSizeString;
  }
}

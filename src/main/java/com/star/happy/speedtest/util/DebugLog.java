package com.star.happy.speedtest.util;

/**
 * Callers still build their argument strings before this method discards them.
 */
public class DebugLog
{
  // Logging is disabled.
  public static void log(String tag, String message)
  {
  }
}

package cn.solratra.update.common;

import android.util.Log;

public final class UpdateLogger {
  private static boolean enabled = false;
  private static String tag = "BaseLib";

  private static int level = 2;

  public static void debug(String tag, String msg) {
    if ((enabled) && (3 >= level))
      Log.d(tag, msg);
  }

  public static void info(String tag, String msg) {
    if ((enabled) && (4 >= level))
      Log.i(tag, msg);
  }

  public static void error(String tag, String msg) {
    if ((enabled) && (6 >= level))
      Log.e(tag, msg);

  }

  public static void setEnabled(boolean enabled)
  {
    UpdateLogger.enabled = enabled;
  }
}

/*
 * Static logging gate: messages reach android.util.Log only after setEnabled(true) and when their
 * priority is at least level, which stays VERBOSE, so every call passes once logging is enabled.
 */
package cn.solratra.update.common;

import android.util.Log;

public final class UpdateLogger {
  private static boolean enabled = false;
  private static String tag = "BaseLib";

  private static int level = Log.VERBOSE;

  public static void debug(String tag, String msg) {
    if ((enabled) && (Log.DEBUG >= level))
      Log.d(tag, msg);
  }

  public static void info(String tag, String msg) {
    if ((enabled) && (Log.INFO >= level))
      Log.i(tag, msg);
  }

  public static void error(String tag, String msg) {
    if ((enabled) && (Log.ERROR >= level))
      Log.e(tag, msg);

  }

  public static void setEnabled(boolean enabled)
  {
    UpdateLogger.enabled = enabled;
  }
}

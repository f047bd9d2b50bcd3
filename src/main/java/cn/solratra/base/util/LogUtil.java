/*
 * Gates Android logging behind a global on/off switch and a minimum level. Both are static, so a
 * setting applies to every caller, and nothing is logged until setEnabled(true).
 */
package cn.solratra.base.util;

import android.util.Log;

/**
 * 日志工具类
 */
public final class LogUtil {
	
	/** 是否启用日志 */
	private static boolean debugEnabled = false;
	
	/** 日志级别 */
	private static int logLevel = Log.VERBOSE;
	
	/** 标识 */
	private static String tag = "BaseLib";

	/**
	 * Raises the minimum to DEBUG, so logVerbose stops printing while DEBUG and higher still
	 * print. Nothing here lowers it back to VERBOSE.
	 */
	public static void setLogLevelDebug() {
		LogUtil.logLevel = Log.DEBUG;
	}

	public static void setEnabled(boolean enabled){
		LogUtil.debugEnabled = enabled;
	}
	
	public static void logVerbose(String tag,String msg){
		if (debugEnabled && Log.VERBOSE >= logLevel) {
			Log.v(tag, msg);
		}
	}
	
	public static void logDebugTagged(String tag,String msg){
		if (debugEnabled && Log.DEBUG >= logLevel) {
			Log.d(tag, msg);
		}
	}
	
	/**
	 * Uses the class's own tag, unlike the other methods, which take a tag argument that hides
	 * that field.
	 */
	public static void logDebug(String msg){
		if (debugEnabled && Log.DEBUG >= logLevel) {
			Log.d(tag, msg);
		}
	}
	
	public static void logInfo(String tag,String msg){
		if (debugEnabled && Log.INFO >= logLevel) {
			Log.i(tag, msg);
		}
	}
	
	public static void logWarn(String tag,String msg){
		if (debugEnabled && Log.WARN >= logLevel) {
			Log.w(tag, msg);
		}
	}
	
	public static void logError(String tag,String msg){
		if (debugEnabled && Log.ERROR >= logLevel) {
			Log.e(tag, msg);
		}
	}
}

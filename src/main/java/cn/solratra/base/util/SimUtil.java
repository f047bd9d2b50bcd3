/*
 * Returns the SIM's subscriber id through the application's TelephonyManager. A null application
 * throws IllegalArgumentException instead.
 */
package cn.solratra.base.util;

import android.telephony.TelephonyManager;

import cn.solratra.base.BaseApplication;

/**
 * 移动SIM卡工具类.
 */
public final class SimUtil {

	/**
	 * 返回SIM卡的用户识别码（IMSI）.
	 * 
	 * @param application
	 * @return 用户识别码
	 */
	public static String getSubscriberId(BaseApplication application) {
		if (application == null) {
			throw new IllegalArgumentException();
		}
		TelephonyManager tm = application.getTelephonyManager();
		return tm.getSubscriberId();
	}
}

/*
 * Classifies the current connection and the mobile radio technology into small integer codes.
 * Wi-Fi and APN checks go through the active NetworkInfo from ConnectivityManager. The generation
 * codes come from the TelephonyManager network type. getChannelName turns that type into a name,
 * and getNetworkGeneration maps a name back to a generation, so getChannelType(code) and
 * getNetworkGeneration(getChannelName(app)) give the same result.
 */
package cn.solratra.show.splash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import cn.solratra.base.BaseApplication;

/**
 * 网络类型: 0 wifi, 1 手机直连(net), 2 经 10.0.0.172 代理的 wap, 4 电信 ctwap, -1 无网络;
 * 手机网络代次: 1 2G, 2 3G, 3 4G, 0 未知
 */
public final class ChannelUtil {

	/**
	 * Returns null when the connectivity service is absent or there is no active network; every
	 * caller treats null as no connection.
	 */
	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Stricter than isNetworkConnected: it also requires isAvailable.
		return info != null && info.isAvailable() && info.isConnected();
	}

	public static int getNetworkType(BaseApplication app) {
		NetworkInfo info = activeNetwork(app);
		if (info == null || !info.isConnected()) {
			return -1;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 0;
		}
		// For mobile networks the extra info holds the APN name. Lowercasing lets "CMWAP" match. A
		// null value becomes the empty string and ends as 1. For example, "cmnet" gives 1 and
		// "uniwap" gives 2.
		String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
		if (apn.startsWith("ctwap")) {
			return 4;
		}
		if (apn.startsWith("cmwap") || apn.startsWith("uniwap") || apn.startsWith("3gwap")) {
			return 2;
		}
		return 1;
	}

	public static int getChannel(BaseApplication app) {
		return getNetworkType(app);
	}

	/** 手机网络制式(TelephonyManager.NETWORK_TYPE_*) */
	public static int getChannelCode(BaseApplication app) {
		TelephonyManager tm = app.getTelephonyManager();
		// A missing TelephonyManager reports NETWORK_TYPE_UNKNOWN, which getChannelType maps to 0
		// and getChannelName to "UNKNOWN".
		return tm == null ? TelephonyManager.NETWORK_TYPE_UNKNOWN : tm.getNetworkType();
	}

	public static int getChannelType(int code) {
		// 2G types give 1, 3G types give 2 and LTE gives 3; every unlisted code, unknown included,
		// gives 0.
		switch (code) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return 1;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return 2;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return 3;
		default:
			return 0;
		}
	}

	/** 手机网络制式的名称, 如 EDGE、UMTS、LTE */
	public static String getChannelName(BaseApplication app) {
		switch (getChannelCode(app)) {
		case TelephonyManager.NETWORK_TYPE_GPRS: return "GPRS";
		case TelephonyManager.NETWORK_TYPE_EDGE: return "EDGE";
		case TelephonyManager.NETWORK_TYPE_CDMA: return "CDMA";
		case TelephonyManager.NETWORK_TYPE_1xRTT: return "1xRTT";
		case TelephonyManager.NETWORK_TYPE_IDEN: return "IDEN";
		case TelephonyManager.NETWORK_TYPE_UMTS: return "UMTS";
		case TelephonyManager.NETWORK_TYPE_EVDO_0: return "EVDO_0";
		case TelephonyManager.NETWORK_TYPE_EVDO_A: return "EVDO_A";
		case TelephonyManager.NETWORK_TYPE_EVDO_B: return "EVDO_B";
		case TelephonyManager.NETWORK_TYPE_HSDPA: return "HSDPA";
		case TelephonyManager.NETWORK_TYPE_HSUPA: return "HSUPA";
		case TelephonyManager.NETWORK_TYPE_HSPA: return "HSPA";
		case TelephonyManager.NETWORK_TYPE_EHRPD: return "EHRPD";
		case TelephonyManager.NETWORK_TYPE_HSPAP: return "HSPAP";
		case TelephonyManager.NETWORK_TYPE_LTE: return "LTE";
		default: return "UNKNOWN";
		}
	}

	/** 由制式名称得到网络代次 */
	public static int getNetworkGeneration(String name) {
		if ("GPRS".equals(name) || "EDGE".equals(name) || "CDMA".equals(name) || "1xRTT".equals(name)
				|| "IDEN".equals(name)) {
			return 1;
		}
		if ("LTE".equals(name)) {
			return 3;
		}
		// Any other non-null name, such as "HSPA" or "UMTS", counts as 3G and gives 2; null and
		// "UNKNOWN" give 0.
		return "UNKNOWN".equals(name) || name == null ? 0 : 2;
	}
}

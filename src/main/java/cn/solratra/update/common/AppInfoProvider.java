/*
 * Declares what the update code needs from its host: two integer IDs that the update code puts
 * into request URLs, plus the Context and the system services used for network, telephony and
 * package queries.
 */
package cn.solratra.update.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

/** 
 * 应用程序环境
 */
public interface AppInfoProvider {
	/**
	 * 取得统计ID
	 * 
	 * @return 统计ID
	 */
	public int getSid();

	/**
	 * 取得渠道ID
	 * 
	 * @return 渠道ID
	 */
	public int getCid();

	public Context getContext();

	public ConnectivityManager getConnectivityManager();

	public TelephonyManager getTelephonyManager();

	public PackageManager getPackageManager();
}

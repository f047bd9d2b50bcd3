/*
 * Process-wide holder of the update library's Context. It reads the integer sid and cid from the
 * manifest meta-data and gives the rest of the library system services through AppInfoProvider.
 * setContext must run before load or any service getter, because each of them dereferences the
 * context.
 */
package cn.solratra.update.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * 更新库的应用环境: 持有上下文, 统计ID(sid)与渠道ID(cid)取自清单的 meta-data
 */
public final class ContextHolder implements AppInfoProvider {
	private static ContextHolder instance;
	private Context context;
	private int sid;
	private int cid;

	private ContextHolder() {
	}

	public static ContextHolder getInstance() {
		if (instance == null) {
			instance = new ContextHolder();
		}
		return instance;
	}

	public final void setContext(Context context) {
		this.context = context;
	}

	/**
	 * 读取 sid 与 cid, 没有的值为 0
	 */
	public final void load() {
		// When there is no meta-data bundle, sid and cid keep their earlier values, which are 0 on
		// a new instance. Bundle.getInt returns 0 for a key that is absent. A missing package is
		// only logged.
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Bundle metaData = info.metaData;
			if (metaData != null) {
				sid = metaData.getInt("sid");
				cid = metaData.getInt("cid");
			}
		} catch (PackageManager.NameNotFoundException e) {
			UpdateLogger.error("update", e.toString());
		}
	}

	/**
	 * Both sid and cid stay 0 until load finds them in the manifest.
	 */
	public int getSid() {
		return sid;
	}

	public int getCid() {
		return cid;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Each service getter fetches a fresh reference from the current context on every call;
	 * nothing is cached.
	 */
	public ConnectivityManager getConnectivityManager() {
		return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public PackageManager getPackageManager() {
		return context.getPackageManager();
	}
}

/*
 * Application base that reads two integer ids from the manifest meta-data at start-up and keeps
 * AppUtils' registry of live activities up to date through lifecycle callbacks.
 */
package cn.solratra.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import cn.solratra.base.util.AppUtils;

/**
 * 基础应用程序: 统计ID(sid)与渠道ID(cid)取自清单的 meta-data, 并登记打开的 Activity.
 */
public class BaseApplication extends Application {

	/** 统计ID */
	private int sid;

	/** 渠道ID */
	private int cid;

	@Override
	public void onCreate() {
		super.onCreate();
		// init is public and AppGridAdapter calls it again for each row, which simply rereads the
		// same meta-data.
		init();
		// AppUtils.finishAllActivities and exitApp finish the activities registered here.
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				// Each created activity is added here and removed again in onActivityDestroyed, so
				// the registry holds only activities that are not yet destroyed.
				AppUtils.addActivity(activity);
			}

			public void onActivityDestroyed(Activity activity) {
				AppUtils.removeActivity(activity);
			}

			public void onActivityStarted(Activity activity) {
			}

			public void onActivityResumed(Activity activity) {
			}

			public void onActivityPaused(Activity activity) {
			}

			public void onActivityStopped(Activity activity) {
			}

			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});
	}

	/**
	 * Reads sid and cid from the manifest's meta-data; a missing value stays 0.
	 */
	public void init() {
		// A NameNotFoundException is ignored, so sid and cid keep their previous values, which
		// start at 0.
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// Bundle.getInt returns 0 both for an absent key and for a value of another type,
				// such as text, so a non-integer sid also reads as 0.
				sid = info.metaData.getInt("sid");
				cid = info.metaData.getInt("cid");
			}
		} catch (NameNotFoundException e) {
		}
	}

	public int getSid() {
		return sid;
	}

	public int getCid() {
		return cid;
	}

	public PackageManager getAppPackageManager() {
		return getPackageManager();
	}

	public TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}
}

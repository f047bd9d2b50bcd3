/*
 * Reads version data for the running app and for apk files on disk, and keeps a static set of
 * activities so they can all be finished together. The version lookups ask the application's
 * PackageManager about the app's own package, while parseApkInfo builds an ApkInfo from an apk
 * path. An activity is reached by finishAllActivities and exitApp only if it was registered with
 * addActivity and not yet removed with removeActivity.
 */
package cn.solratra.base.util;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import cn.solratra.base.BaseApplication;
import cn.solratra.update.download.ApkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public final class AppUtils {
	
	/**
	 * the activities finished on exit.
	 */
	private static Set<Activity> activities = new HashSet<Activity>();

	/**
	 * Gets the version code.
	 * 
	 * @param application
	 *            the application
	 * 
	 * @return the version code
	 */
	public static int getVersionCode(BaseApplication application) {
		// A null application fails fast. Otherwise the result is -1 when the package manager
		// cannot find the app's own package.
		if (application == null) {
			throw new IllegalArgumentException();
		}
		PackageManager pm = application.getAppPackageManager();
		String packageName = application.getApplicationContext().getPackageName();
		int versionCode = -1;
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException ex) {
		}
		return versionCode;
	}

	/**
	 * Gets the ApkInfo.
	 * 
	 * @param application
	 *            the application
	 * @param filePath
	 *            the apk file path
	 * 
	 * @return the ApkInfo.
	 */
	public static ApkInfo parseApkInfo(BaseApplication application, String filePath) {
		if (application == null || StringUtil.isBlank(filePath)) {
			throw new IllegalArgumentException();
		}
		// Null is returned in four cases: the path does not name an existing file ending in .apk
		// (case-insensitive), parsing yields no package, the package has no applicationInfo, or
		// any reflective step throws.
		ApkInfo apkInfo = null;
		File apkFile = new File(filePath);
		if (!apkFile.exists() || !filePath.toLowerCase().endsWith(".apk")) {
			return apkInfo;
		}
		try {
			// PackageParser is loaded by name, and parsePackage is looked up with the (File,
			// String, DisplayMetrics, int) signature. The path is passed both as the file and as
			// its string, with flags 0.
			Class pkgParserCls = Class.forName("android.content.pm.PackageParser");
			Object pkgParser = pkgParserCls.getConstructor(new Class[] { String.class }).newInstance(new Object[] { filePath });
			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			Class[] typeArgs = new Class[] { File.class, String.class, DisplayMetrics.class, int.class };
			Method parsePackageMethod = pkgParserCls.getDeclaredMethod("parsePackage", typeArgs);
			Object pkgParserPkg = parsePackageMethod.invoke(pkgParser, new Object[] { new File(filePath), filePath, metrics, 0 });
			if (pkgParserPkg == null) {
				return apkInfo;
			}
			Field appInfoFld = pkgParserPkg.getClass().getDeclaredField("applicationInfo");
			if (appInfoFld.get(pkgParserPkg) == null) {
				return apkInfo;
			}
			ApplicationInfo info = (ApplicationInfo) appInfoFld.get(pkgParserPkg);
			// A fresh AssetManager pointed at the apk lets the new Resources resolve icon and
			// label ids from the apk itself rather than from this app. Those Resources reuse this
			// app's display metrics and configuration.
			Class assetManagerCls = Class.forName("android.content.res.AssetManager");
			Object assetManager = assetManagerCls.newInstance();
			Method addAssetPathMethod = assetManagerCls.getDeclaredMethod("addAssetPath", new Class[] { String.class });
			addAssetPathMethod.invoke(assetManager, new Object[] { filePath });
			Resources res = application.getApplicationContext().getResources();
			// The constructor is looked up from the runtime classes of the three arguments, so it
			// must match their exact types.
			typeArgs = new Class[] { assetManager.getClass(), res.getDisplayMetrics().getClass(), res.getConfiguration().getClass() };
			Resources resource = (Resources) Resources.class.getConstructor(typeArgs).newInstance(new Object[] { assetManager, res.getDisplayMetrics(),
					res.getConfiguration() });
			apkInfo = new ApkInfo();
			if (info != null) {
				// An icon id of 0 means the apk names no icon, so the icon stays unset.
				if (info.icon != 0) {
					apkInfo.setIcon(resource.getDrawable(info.icon));
				}
				String packageName = info.packageName;
				apkInfo.setPackageName(packageName);
				apkInfo.setFile(apkFile);
				apkInfo.setFileName(apkFile.getName());
				apkInfo.setSize(apkFile.length());
				apkInfo.setPath(filePath);
				// A label id of 0 falls back to the package name as the label.
				if (info.labelRes != 0) {
					apkInfo.setLabel((String) resource.getText(info.labelRes));
				} else {
					apkInfo.setLabel(packageName);
				}
				// Version name and code come from the package manager's archive reading. If that
				// returns null, both stay unset.
				PackageInfo packInfo = application.getAppPackageManager().getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
				if (packInfo != null) {
					apkInfo.setVersionName(packInfo.versionName);
					apkInfo.setVersionCode(packInfo.versionCode);
				}
			} else {
				apkInfo = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return apkInfo;
	}

	public static void addActivity(Activity activity) {
		activities.add(activity);
	}

	public static void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/**
	 * Finishes every registered non-null activity, then empties the set so later registrations
	 * start fresh. Unlike exitApp, the process keeps running.
	 */
	public static void finishAllActivities() {
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			if (activity != null)
				activity.finish();
		}
		activities.clear();
	}

	public static String getVersionName(BaseApplication application) {
		if (application == null) {
			throw new IllegalArgumentException();
		}
		PackageManager pm = application.getAppPackageManager();
		String packageName = application.getApplicationContext().getPackageName();
		// Stays empty when the app's own package is not found.
		String versionName = "";
		try {
			PackageInfo pi = pm.getPackageInfo(packageName, 0);
			versionName = pi.versionName;
		} catch (NameNotFoundException ex) {
		}
		return versionName;
	}

	/**
	 * Exit application.
	 * 
	 */
	public static void exitApp() {
		Iterator<Activity> iterator = activities.iterator();
		while (iterator.hasNext()) {
			Activity activity = iterator.next();
			if (activity != null) {
				activity.finish();
			}
		}
		activities.clear();
		// The process exits only after every tracked activity was asked to finish and the set was
		// cleared.
		System.exit(0);
	}
}

/*
 * Builds request URLs with the app's ids and device details, sends event pings on background
 * threads, and answers install and download-file queries. It also resolves ad groups bundled in
 * assets and routes an ad click. A click either opens the ad page, installs an APK already in the
 * ad's download folder, or starts a download. The download uses DownloadHelper's notification path
 * when there is no handler, or a handler-reporting DownloadThread with ApkDownloadRunnable when
 * there is one. Every method that casts the application context requires it to be a
 * BaseApplication.
 */
package cn.solratra.show.splash;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import cn.solratra.base.BaseApplication;
import cn.solratra.base.util.LogUtil;
import cn.solratra.base.util.StringUtil;
import cn.solratra.show.activity.WallActivity;
import cn.solratra.show.activity.WebViewActivity;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.common.DownloadHelper;
import cn.solratra.show.common.ApkDownloadRunnable;
import cn.solratra.show.common.DownloadThread;
import cn.solratra.show.common.HttpTextLoader;
import cn.solratra.show.common.ShowViewManager;
import cn.solratra.show.common.WallConfig;
import cn.solratra.show.view.InstallBroadcastReceiver;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * 广告工具: 请求地址, 统计事件, 广告点击, 安装检查, 自带广告
 */
public final class AppUtils {

	/**
	 * 在地址后加上应用参数: sid, cid, 平台, 系统版本, 语言, 所在城市
	 */
	public static String buildUrl(Context context, String url) {
		// A blank URL is returned as it is, with no parameters added.
		if (StringUtil.isBlank(url)) {
			return url;
		}
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		String location = context.getSharedPreferences("SHARESHOW", Context.MODE_PRIVATE).getString("location", "");
		// The separator depends on the URL: a?b=1 gains &sid=..., while a plain a gains ?sid=....
		// The location comes from the SHARESHOW preferences, and an empty string is used when it
		// was never stored.
		return url + (url.indexOf('?') == -1 ? "?" : "&") + "sid=" + app.getSid() + "&cid=" + app.getCid()
				+ "&platform=Android&osVersion=" + encode(Build.VERSION.RELEASE) + "&lang=zh&location="
				+ encode(location);
	}

	/** 加上用户(设备)标识的请求地址 */
	public static String buildUserInfoUrl(Context context, String url) {
		if (StringUtil.isBlank(url)) {
			return url;
		}
		// The Android ID is appended after all of buildUrl's parameters and encoded like them.
		String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return buildUrl(context, url) + "&uid=" + encode(uid);
	}

	private static String encode(String value) {
		try {
			// Null becomes an empty string. UTF-8 is a charset every Java platform must support,
			// so the catch is not reached in practice.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * 发送统计事件到日志地址: event 1 点击下载, 2 下载完成, 3 安装完成; model 为广告组模式
	 */
	public static void sendEvent(Context context, final String adId, final int event, final int model) {
		final BaseApplication app = (BaseApplication) context.getApplicationContext();
		String logUrl = ConfigUtil.getString(app, "newLogUrl");
		// With no newLogUrl configured, no event is sent and nothing is reported.
		if (StringUtil.isBlank(logUrl)) {
			return;
		}
		final String url = buildUrl(app, logUrl) + "&event=" + event + "&model=" + model + "&adId="
				+ encode(adId);
		// The request runs on its own thread so the caller, possibly the main thread, does not
		// wait. A failure is only logged.
		new Thread() {
			@Override
			public void run() {
				try {
					HttpTextLoader.doGet(url, app);
				} catch (IOException e) {
					LogUtil.logError("show", "sendEvent failed: " + e);
				}
			}
		}.start();
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		if (StringUtil.isBlank(packageName)) {
			return false;
		}
		try {
			// getPackageInfo throws NameNotFoundException for an uninstalled package, which
			// becomes false.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 广告目录中已下载的apk, 没有时为null */
	public static File findApkFile(Context context, AdItem item) {
		// listFiles returns null when the folder is missing, and the loop then ends at once. The
		// first name ending in .apk in any letter case wins.
		File[] files = FileUtils.getDownloadDir(context, item.getAdId()).listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().toLowerCase().endsWith(".apk")) {
				return files[i];
			}
		}
		return null;
	}

	/** assets中自带广告(.meta)里id为groupId的组, 没有时为null */
	public static AdGroup findAdById(Context context, int groupId) {
		try {
			List groups = ShowViewManager.loadMetaFromAssets(context);
			for (Object group : groups) {
				// Group ids are compared as strings, so groupId 7 matches only the text 7.
				if (String.valueOf(groupId).equals(((AdGroup) group).getGroupId())) {
					return (AdGroup) group;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 广告点击: action 2 打开广告页面, 其余下载应用(已下载的直接安装)
	 */
	public static void handleAdClick(Context context, AdGroup group, AdItem item) {
		handleAdClickWithHandler(context, group, item, null);
	}

	/** 积分墙应用: 等待其安装的广播接收器, 按包名记在 WallConfig.cache 中 (WallActivity 销毁时注销) */
	private static void watchWallInstall(Context context, AdItem item) {
		// A blank APK name or a package that already has a receiver returns early, so duplicate
		// clicks never register a second receiver.
		if (StringUtil.isBlank(item.getApkName()) || WallConfig.cache.containsKey(item.getApkName())) {
			return;
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
		// PACKAGE_ADDED broadcasts carry a package: data URI, and a filter without this scheme
		// would not match them.
		filter.addDataScheme("package");
		InstallBroadcastReceiver receiver = new InstallBroadcastReceiver(item.getApkName(), item);
		context.registerReceiver(receiver, filter);
		WallConfig.cache.put(item.getApkName(), receiver);
	}

	/**
	 * Like handleAdClick; with a handler the download runs without a notification and reports
	 * its progress (messages 0/1/2) to the handler.
	 */
	public static void handleAdClickWithHandler(Context context, AdGroup group, AdItem item, Handler handler) {
		if (item.getAction() == 2) {
			Intent intent = new Intent(context, WebViewActivity.class);
			intent.putExtra("url", item.getTarget());
			// NEW_TASK lets the activity start from a context that is not an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return;
		}
		File apk = findApkFile(context, item);
		if (apk != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The install receiver is registered only when the click comes from WallActivity.
			if (context instanceof WallActivity) {
				watchWallInstall(context, item);
			}
			context.startActivity(install);
		} else if (handler == null) {
			DownloadHelper.downloadAd(context, group, item, true);
		} else {
			// The 0 stored here is removed again by ApkDownloadRunnable if this download fails.
			WallActivity.cacheMap.put(item.getAdId(), 0);
			File file = new File(FileUtils.getDownloadDir(context, item.getAdId()),
					DownloadHelper.toApkFileName(item.getTarget()));
			new DownloadThread(context, new ApkDownloadRunnable(), handler, file, group, item, null, true).start();
		}
	}
}

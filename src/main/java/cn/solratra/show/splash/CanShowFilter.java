/*
 * Decides, for the splash and exit scenes, whether an ad can be shown and which one, keeping the
 * state of the current run in static fields. init must run first: it takes the snapshot of
 * installed packages that isInstalled scans and resets the exit flags. startSplashThread picks an
 * ad on a background thread, filters the model-1 group down to ads whose images are on disk, falls
 * back to the group AppUtils.findAdById returns for id 1, rotates through the ads with lastAdId
 * and indexOfAdId, and posts the launch to the handler. onExit records the end-scene switch and
 * hands the rest to SplashThread.
 */
package cn.solratra.show.splash;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;

import cn.solratra.show.activity.StartupDaActivity;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.ad.ShowViewConfig;
import cn.solratra.show.common.ShowViewManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 开屏与退出场景, 广告过滤, 已安装应用, 计数
 */
public final class CanShowFilter {

	/** 退出场景的开关状态: 1 为开启 */
	public static final class SceneState {
		private final int state;

		SceneState(int state) {
			this.state = state;
		}

		public int getState() {
			return state;
		}
	}

	/** 本次运行展示过的场景数 */
	public static int count;
	/** 退出时按返回键的次数 */
	public static int exitClickCount;
	/** 本次运行的开屏场景已处理 */
	public static boolean splashStarted;
	/**
	 * Snapshot of installed packages taken by init; while it is null, isInstalled returns false.
	 */
	public static List installedPackages;
	/** 上次展示的广告id */
	public static String lastAdId;
	public static int sceneCount;
	/**
	 * Replaced on each onExit with the current getSceneSwitchEnd value.
	 */
	public static SceneState showConfig;
	/** 退出场景正在展示 */
	public static boolean showing;

	public static void init(Activity activity) {
		// Flags 0 asks only for the basic PackageInfo of each package, which is enough for the
		// packageName match in isInstalled.
		installedPackages = activity.getPackageManager().getInstalledPackages(0);
		exitClickCount = 0;
		showing = false;
	}

	/**
	 * 开屏: 开屏场景开启且有可展示的模式1广告(已下载的图片, 否则assets自带的组1)时先打开
	 * StartupDaActivity, 否则直接打开目标Activity
	 */
	public static void startSplashThread(final Activity activity, final Handler handler, final Class target,
			final String title) {
		// Set on the caller's thread before the worker starts, so it is already true when this
		// method returns.
		splashStarted = true;
		new Thread() {
			@Override
			public void run() {
				// If the start switch is not 1 or storage is not mounted, control drops to the
				// direct launch of target at the end.
				if (ShowViewConfig.getInstance().getSceneSwitchStart() == 1 && FileUtils.isExternalStorageMounted()) {
					AdGroup group = null;
					List ads = null;
					List config = ShowViewManager.getInstance().getConfig();
					// The loop does not break, so when several groups have model 1, the last one
					// wins.
					for (int i = 0; config != null && i < config.size(); i++) {
						if (((AdGroup) config.get(i)).getModel() == 1) {
							group = new AdGroup((AdGroup) config.get(i));
							ads = filterAds(activity, group.getAds(), 1);
						}
					}
					// True when no ad has its image downloaded; StartupDaActivity is told through
					// setUseCachedImage to use the fallback group's images.
					boolean cached = ads == null || ads.size() == 0;
					if (cached) {
						group = AppUtils.findAdById(activity, 1);
						ads = group == null ? null : group.getAds();
					}
					if (ads != null && ads.size() != 0) {
						// Rotates the ads: with 3 ads and lastAdId matching index 2, the chosen
						// index is 0; an unknown or null lastAdId gives index 0.
						AdItem item = (AdItem) ads.get(indexOfAdId(ads, lastAdId));
						lastAdId = item.getAdId();
						StartupDaActivity.setAppInfo(item);
						StartupDaActivity.setSceneInfo(group);
						StartupDaActivity.setUseCachedImage(cached);
						// Both launches go through handler.post, so the activity starts on the
						// handler's thread rather than on this worker.
						handler.post(new StartActivityRunnable(activity, StartupDaActivity.class, target, title, 1, false));
						return;
					}
				}
				handler.post(new StartActivityRunnable(activity, target, null, title, 1, false));
			}
		}.start();
	}

	/** 返回键: 退出场景(SplashThread)或退出动作 */
	public static void onExit(Activity activity, Handler handler, Class target, String title) {
		showConfig = new SceneState(ShowViewConfig.getInstance().getSceneSwitchEnd());
		new SplashThread(activity, handler, target, title).start();
	}

	/** 以退出模式打开 StartupDaActivity */
	static void startSplash(Context context, Handler handler, Class target, int type, String title,
			boolean killProcess, boolean isGame, boolean isAllExit) {
		// Both counters grow once per exit-scene launch.
		count++;
		sceneCount++;
		handler.post(new ExitAppRunnable(context, type, target, isGame, title, isAllExit, false));
	}

	/** 图片已下载的广告; type 2 为横屏 */
	static List filterAds(Context context, List ads, int type) {
		// Only type 2 selects landscape images (horImg); any other type, such as the 1 used by the
		// splash, selects verImg.
		return removeMissingFilesByFlag(context, ads, type == 2);
	}

	/** 图片(横屏horImg, 竖屏verImg)已下载的广告 */
	public static List<AdItem> removeMissingFilesByFlag(Context context, List<AdItem> ads, boolean landscape) {
		List<AdItem> list = new ArrayList<AdItem>();
		for (AdItem item : ads) {
			// Keeps an ad only when its folder <cache>/<sid>/<adId> holds a finished image file
			// for the chosen orientation.
			if (FileUtils.findImageFile(landscape, FileUtils.getDownloadDir(context, item.getAdId())) != null) {
				list.add(item);
			}
		}
		return list;
	}

	/** 图标已下载的积分墙应用 */
	public static List<AdItem> filterCanShow(Context context, List<AdItem> ads) {
		List<AdItem> list = new ArrayList<AdItem>();
		for (AdItem item : ads) {
			File dir = FileUtils.getDownloadDir(context, item.getAdId());
			if (FileUtils.findIconFile(dir) != null) {
				list.add(item);
			}
		}
		return list;
	}

	/** 上次展示的广告之后那一条的下标 */
	static int indexOfAdId(List ads, String adId) {
		// Linear scan; when the same id appears twice, the first match decides the index.
		for (int i = 0; i < ads.size(); i++) {
			if (((AdItem) ads.get(i)).getAdId().equals(adId)) {
				// The modulo wraps the last ad around to the first: with 4 ads and a match at 3,
				// the result is 0.
				return (i + 1) % ads.size();
			}
		}
		return 0;
	}

	static boolean isInstalled(String packageName) {
		// A null snapshot, meaning init has not run, makes the loop end at once and the method
		// return false.
		for (int i = 0; installedPackages != null && i < installedPackages.size(); i++) {
			if (((PackageInfo) installedPackages.get(i)).packageName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}
}

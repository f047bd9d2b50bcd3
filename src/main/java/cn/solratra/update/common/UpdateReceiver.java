/*
 * Handles the three broadcasts that UpdateNotifiService registers it for. On a connectivity change
 * it tracks connected versus not, and each move to connected starts UpdateStatusThread. The
 * redownload action restarts a download through UpdateWindow with the values in its extras. When
 * an installed package matches an entry in pendingNotifications, the entry is removed and a
 * completion notification is posted whose tap opens WebViewActivity with a query built from cid
 * and sid. Every broadcast first reloads ContextHolder and re-resolves ResourceIds.
 */
package cn.solratra.update.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import cn.solratra.update.activity.WebViewActivity;
import cn.solratra.update.download.NetworkUtil;

import java.util.Map;

public class UpdateReceiver extends BroadcastReceiver {
	/**
	 * -1 before the first handled connectivity broadcast, then 1 for connected or 0 for not; only
	 * a change of value triggers work.
	 */
	int networkState = -1;
	int lastNetworkType = -10;
	private UpdateCallback callback;
	private Context context;
	Thread checkThread;
	boolean waitingForNetwork;

	/**
	 * Falls back to the package name itself when it is null or its label cannot be loaded.
	 */
	private String getAppLabel(String pkgName) {
		String appName = pkgName;
		if (pkgName != null) {
			PackageManager pm = this.context.getPackageManager();

			try {
				ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
				appName = info.loadLabel(pm).toString();
				String dataDir = info.dataDir;
				String publicSourceDir = info.publicSourceDir;
				String  sourceDir = info.sourceDir;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return appName;
	}

	/**
	 * Does nothing for state 0 or when no callback is set; otherwise onReady runs only when
	 * NetworkUtil reports network state 1.
	 */
	public final void dispatchState(int state) {
		if (this.callback != null && state != 0) {
			switch (NetworkUtil.getNetworkState(ContextHolder
					.getInstance())) {
			case 1:
				this.callback.onReady();
				break;
			}
		}

	}

	public final void setCallback(UpdateCallback callback) {
		this.callback = callback;
	}

	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		this.context = context;
		ResourceIds resourceIds = ResourceIds.getInstance();

		ContextHolder holder = ContextHolder.getInstance();
		holder.setContext(context.getApplicationContext());
		holder.load();
		resourceIds.init(holder);
		if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			// Connectivity is tracked only while a callback is set and no check thread is alive;
			// other broadcasts leave networkState unchanged.
			if (this.callback != null

					&& (this.checkThread == null || !this.checkThread.isAlive())) {
				this.waitingForNetwork = true;
				ConnectivityManager cm = (ConnectivityManager) context
						.getSystemService("connectivity");

				@SuppressWarnings("unused")
				NetworkInfo activeInfo = cm.getActiveNetworkInfo();

				 // Uses the NetworkInfo carried in the broadcast extras, so the state belongs to
				 // the network this broadcast describes.
				 NetworkInfo currentInfo = (NetworkInfo) intent
						.getExtras().get("networkInfo");

				Log.i("ssssss", new StringBuilder(
						String.valueOf(currentInfo.toString())).append(
						" {isConnected = ").append(currentInfo.isAvailable())
						.append("}").toString());
				int newState = -1;
				if (currentInfo.isConnected()) {
					newState = 1;
				} else {
					newState = 0;
				}

				// Example: repeated connected broadcasts keep networkState at 1 and start no
				// second thread; a disconnect sets 0, and the next connect starts one again.
				if (this.networkState != newState) {
					this.networkState = newState;
					if(networkState == 1){
						UpdateStatusThread updateStatusThread = new UpdateStatusThread(this,holder);
						updateStatusThread.start();
					}
				}
			}
		} else if ("cn.solratra.update.redownload".endsWith(action)) {

			// Makes sure an UpdateWindow exists before restarting; notifId is -1 when the extra is
			// absent.
			if (UpdateWindow.getInstance() == null) {
				new UpdateWindow(context,false);
			}
			int notificationId = intent.getIntExtra("notifId", -1);

			String  downUrl = intent.getStringExtra("downUrl");
			String  appName = intent.getStringExtra("appName");
			UpdateWindow.getInstance().startDownload(notificationId, downUrl,
					appName, false);
		} else if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
			// The data string has the form package:<name>, and skipping the 8 characters of
			// "package:" leaves the bare package name.
			String appPackage = intent.getDataString().substring(8);
			String appLabel = this.getAppLabel(appPackage);
			NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
			
			int key = 0;
			// Reads the map owned by the running UpdateNotifiService, so that service must be
			// alive when this broadcast arrives.
			Map  appPackages = UpdateNotifiService.getInstance().pendingNotifications;
			// Only a package recorded earlier gets a notification; its entry is removed and the
			// loop breaks at once, so the removal cannot disturb further iteration.
			if (appPackages.containsValue(appPackage)) {
				for (Object o : appPackages.keySet()) {
					Integer id = (Integer) o;
					String pkgName = (String) appPackages
							.get(id);
					if (pkgName != null && pkgName.equals(appPackage)) {
						key = id.intValue();
						appPackages.remove(id);
						break;
					}
				}

				// Builds on the download layout: the second complete image, a fixed title, the app
				// label with an install message, and the close drawable as the state icon.
				Notification notification = new Notification(
						resourceIds.getSuccessDrawableId(),
						String.valueOf(appLabel) + "安装完成",
						System.currentTimeMillis());
				notification.contentView = new RemoteViews(
						context.getPackageName(),
						resourceIds.getDownLayoutId());
				notification.contentView.setImageViewResource(resourceIds
						.getCompleteIconId(), resourceIds
						.getCompleteIconDrawable2Id());
				notification.contentView.setTextViewText(resourceIds
						.getTitleTextId(), "下载更多免费游戏软件");
				notification.contentView.setTextViewText(resourceIds
						.getProgressTextId(), String.valueOf(appLabel)
						+ " 安装完成");
				notification.contentView.setImageViewResource(resourceIds
						.getStateIconId(), resourceIds.getCloseDrawableId());
				Intent pageIntent = new Intent(context, WebViewActivity.class);
				AppInfoProvider appInfoProvider = ContextHolder.getInstance();
				// Example: cid 5 and sid 12 give ?cid=5&sid=12, followed by the platform, Build.ID
				// as osVersion, a fixed language and an empty from value.
				String query = "?cid=" + appInfoProvider.getCid() + "&sid="
						+ appInfoProvider.getSid();
								
				final String pageUrl = "http://a.appstore.example" + query + "&platform="
						+ "Android" + "&osVersion=" + Build.ID + "&lang="
						+ "zh" + "&from=";

				pageIntent.putExtra("url", pageUrl);
				// The notification ID doubles as the request code, and FLAG_CANCEL_CURRENT
				// replaces any earlier intent for that code, so each notification carries the
				// current URL; AUTO_CANCEL removes it once tapped.
				notification.contentIntent = PendingIntent.getActivity(context,
						key, pageIntent, PendingIntent.FLAG_CANCEL_CURRENT);
				notification.flags |= Notification.FLAG_AUTO_CANCEL;
				notificationManager.notify(key, notification);
			} else if (appPackages.size() == 0) {
				// When nothing at all is pending, every notification of this app is cancelled.
				notificationManager.cancelAll();
			}
		}
	}
}

/*
 * A Service that acts on the start Intent's "flag" extra: 101 records a notification ID for a
 * package, 102 starts a download through UpdateWindow unless one is running, and 100 launches the
 * package installer for a downloaded file and re-posts its notification. While created, it
 * registers an UpdateReceiver for connectivity changes, the redownload action and package-added
 * broadcasts. pendingNotifications is the map that receiver reads to match a newly installed
 * package back to its notification ID. The static instance is set in onCreate and cleared in
 * onDestroy.
 */
package cn.solratra.update.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UpdateNotifiService extends Service {
	/**
	 * Non-null only between onCreate and onDestroy; UpdateReceiver reaches pendingNotifications
	 * through it.
	 */
	public static UpdateNotifiService instance;
	private UpdateReceiver updateReceiver;
	private IntentFilter packageFilter;
	private IntentFilter actionFilter;
	// 处理安装完成后广播事件
	public Map  pendingNotifications;

	public static UpdateNotifiService getInstance() {
		return instance;
	}

	public IBinder onBind(Intent intent) {
		return null;
	}

	public void onCreate() {
		super.onCreate();
		UpdateLogger.setEnabled(true);
		UpdateLogger.debug("update", "downloadnotifservice oncreate");
		instance = this;
		// Keys are Integer notification IDs and values package names; flag 101 fills it, and
		// UpdateReceiver removes an entry once that package is installed.
		this.pendingNotifications = new HashMap();
		this.actionFilter = new IntentFilter();
		this.actionFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.actionFilter.addAction("cn.solratra.update.redownload");
		this.packageFilter = new IntentFilter();
		this.packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
		// Package broadcasts carry a package: URI, so the filter needs this data scheme to match
		// them.
		this.packageFilter.addDataScheme("package");
		this.updateReceiver = new UpdateReceiver();
		// The same receiver is registered once per filter on the application context; the single
		// unregisterReceiver in onDestroy removes both registrations.
		getApplicationContext().registerReceiver(this.updateReceiver,
				this.actionFilter);
		getApplicationContext().registerReceiver(this.updateReceiver,
				this.packageFilter);
	}

	public void onDestroy() {
		super.onDestroy();
		instance = null;
		UpdateLogger.debug("notification",
				"downloadnotificationService   ondestroy");
		// Cancels each notification whose ID is recorded in pendingNotifications; clearing the key
		// set also empties the map.
		NotificationManager nm = (NotificationManager) getSystemService("notification");
		for (int i = this.pendingNotifications.size() - 1; i >= 0; i--) {
			Set keys = this.pendingNotifications.keySet();
			Iterator iter = keys.iterator();
			int key;
			while (iter.hasNext()) {
				key = ((Integer) iter.next()).intValue();
				nm.cancel(key);
			}

			keys.clear();
		}

		getApplicationContext().unregisterReceiver(this.updateReceiver);
	}

	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);
		// Set on every start from UpdateWindow's current instance, which may be null.
		this.updateReceiver.setCallback(UpdateWindow.getInstance());
		if (intent != null) {
			ResourceIds resourceIds = ResourceIds.getInstance();
			// IDs are re-resolved on each non-null start so the notification code below uses valid
			// resource IDs.
			ContextHolder.getInstance().setContext(getApplicationContext());			
			resourceIds.init(ContextHolder.getInstance());
			// Defaults to -1 when the extra is missing, which matches none of the branches, so
			// such a start does nothing more.
			int flag = intent.getIntExtra("flag", -1);
			NotificationManager nm;
			Notification notification;
			Intent openIntent = null;
			if (flag == 101) {
				int notificationId = intent.getIntExtra("notifId", 0);
				String appPackage = intent.getStringExtra("pkgName");				
				this.pendingNotifications.put(Integer.valueOf(notificationId),appPackage);
			}
			if (flag == 102) {
				// Skipped while a download is running; otherwise an UpdateWindow is constructed if
				// none exists, and constructing one is relied on to make getInstance non-null.
				if (!UpdateWindow.isDownloading()) {
					int notificationId = intent.getIntExtra("notifId",0);
					String downUrl = intent.getStringExtra("downUrl");
					String appName = intent.getStringExtra("appName");
					if (UpdateWindow.getInstance() == null) {
						new UpdateWindow(this,false);
					}
					UpdateWindow.getInstance().startDownload(
							notificationId, downUrl, appName, false);
				}
			}

			if (flag == 100) {
				String filePath = intent.getStringExtra("filePath");
				String appName = intent.getStringExtra("fileName");
				int notificationId = intent.getIntExtra("notifId", 0);
				notification = intent.getParcelableExtra("notification");
				nm = (NotificationManager) getSystemService("notification");
				try {
					// ACTION_VIEW with the APK MIME type hands the file to the package installer,
					// and NEW_TASK is needed to start an activity from a Service.
					Uri uri = Uri.fromFile(new File(filePath));
					Intent installIntent = new Intent("android.intent.action.VIEW");
					// Assigned before startActivity so the notification below still gets this
					// intent if the launch throws.
					openIntent = installIntent;
					installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
					installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(installIntent);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The notification passed in the extra is reused: its title text changes, tapping
				// it reopens the install intent, and default sound and vibration are turned off,
				// with FLAG_INSISTENT as the only flag.
				notification.contentView.setTextViewText(resourceIds.getTitleTextId(),appName+ "下载完成");
				notification.contentIntent = PendingIntent.getActivity(this, 0,openIntent, 0);
				notification.defaults = 0;
				notification.flags = 0;
				notification.flags |= Notification.FLAG_INSISTENT;
				nm.notify(notificationId, notification);
			}
		}
	}
}

/*
 * Handles download messages that carry a DownloadThread as obj, and updates that download's
 * notification to match. Message 0 marks it failed with a retry broadcast, and 1 shows percent
 * progress and feeds the window's progress bar. Message 2 shows completion, arms an install
 * service intent, registers the APK's package name with UpdateNotifiService and opens the system
 * installer. It shares UpdateWindow's static notifId, instance and windowContext, so an
 * UpdateWindow must be built before any message arrives.
 */
package cn.solratra.update.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.text.DecimalFormat;

import cn.solratra.update.config.UpdateConfig;
import cn.solratra.update.download.ApkInfo;
import cn.solratra.update.download.ApkParser;

final class UpdateHandler extends Handler {
	 Notification notification;
	 DownloadThread downloadThread;
	 NotificationManager notificationManager;

	@Override
	public final void handleMessage(Message msg) {
		// Every message must carry a DownloadThread in obj; its notification object is reused and
		// changed in place for all three states.
		this.downloadThread = (DownloadThread) msg.obj;
		this.notification = this.downloadThread.notification;
		// The NotificationManager is fetched once, from the first message's context, and kept.
		if (this.notificationManager == null)
			this.notificationManager = ((NotificationManager) this.downloadThread.context
					.getSystemService("notification"));
		ResourceIds resourceIds = ResourceIds.getInstance();
		switch (msg.what) {
		case 0:
			UpdateLogger.debug("update", "down failed");
			UpdateWindow.instance.showFailedWindow(1001);
			this.notification.contentView.setTextViewText(resourceIds.getTitleTextId(),
					downloadThread.appName + "下载失败");
			this.notification.icon = resourceIds.getFailDrawableId();
			this.notification.contentView.setTextViewText(resourceIds.getProgressTextId(),
					"下载过程出错 请点击重试");
			this.notification.contentView.setImageViewResource(resourceIds.getStateIconId(),
					resourceIds.getRefreshDrawableId());
			// Flags are reset before auto-cancel is added, which drops the no-clear flag set while
			// waiting, so the failed notification can be dismissed.
			this.notification.flags = 0;
			this.notification.flags = (Notification.FLAG_AUTO_CANCEL | this.notification.flags);
			Intent redownloadIntent = new Intent();
			redownloadIntent.setAction("cn.solratra.update.redownload");
			redownloadIntent.putExtra("notifId", UpdateWindow.notifId);
			redownloadIntent.putExtra("downUrl", this.downloadThread.url);
			redownloadIntent.putExtra("appName", this.downloadThread.appName);
			// With request code notifId and FLAG_UPDATE_CURRENT, a later failure for the same id
			// replaces these extras rather than adding a second intent.
			PendingIntent redownloadPendingIntent = PendingIntent.getBroadcast(
					this.downloadThread.context, UpdateWindow.notifId,
					redownloadIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			this.notification.contentIntent = redownloadPendingIntent;
			this.notificationManager.notify(UpdateWindow.notifId,
					this.notification);
			// Creating a logger makes sure the shared DbManager exists before the static deleteLog
			// locks on it.
			new UpdateDataLogger(this.downloadThread.context);
			UpdateDataLogger.deleteLog(new StringBuilder(String.valueOf(UpdateWindow.notifId)).toString());
			Intent serviceIntent = new Intent(this.downloadThread.context,
					UpdateNotifiService.class);
			serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.downloadThread.context.startService(serviceIntent);
			break;
		case 1:
			UpdateLogger.debug("update", "updatewindow MSG_DOWN_PROGRESSING");
			Bundle bundle = msg.getData();
			// These bundle keys must match the ones the sender writes, spelling included.
			int totalSize = bundle.getInt("totleSize");
			int progress = bundle.getInt("downSize");
			UpdateConfig.getInstance();
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			// Example: 512 of 2048 gives 0.25 * 100, formatted as 25.00; a totalSize of 0 gives a
			// float NaN or infinity text, not an exception.
			String percent = decimalFormat.format((float) progress / totalSize * 100.0F);
			this.notification.contentView.setTextViewText(resourceIds.getTitleTextId(),
					downloadThread.appName + "正在下载中");
			this.notification.contentView.setTextViewText(resourceIds.getProgressTextId(), "进度:"
					+ percent + "%  稍后提示安装");
			this.notification.contentView.setImageViewResource(resourceIds.getStateIconId(),
					resourceIds.getDownloadDrawableId());
			this.notificationManager.notify(UpdateWindow.notifId,
					this.notification);
			UpdateLogger.debug("update", "updatewindow MSG_DOWN_PROGRESSING + updatewindow.instance" + UpdateWindow.instance);
			if (UpdateWindow.instance.showUi) {
				// The same ratio as a whole number: 512 of 2048 gives 25, truncated toward zero.
				int fin = (int) (100 * ((float) progress / totalSize));
				UpdateWindow.instance.updateProgress(fin);
			}
			break;
		case 2:
			UpdateWindow.instance.dismiss();
			// Update type 1, the mode without a cancel button, also finishes the activity the
			// window was shown from.
			if (UpdateConfig.getInstance().getUpdateType() == 1) {
				((Activity) UpdateWindow.windowContext).finish();
			}
			ContextHolder holder = ContextHolder.getInstance();
			UpdateConfig config = UpdateConfig.getInstance();
			String fileName = config.getFileName();
			this.notification.defaults = (Notification.DEFAULT_SOUND | this.notification.defaults);
			this.notification.icon = resourceIds.getSuccessDrawableId();
			this.notification.tickerText = (downloadThread.appName + "下载完成");
			this.notification.contentView.setImageViewResource(resourceIds.getCompleteIconId(),
					resourceIds.getCompleteIconDrawable2Id());
			this.notification.contentView.setTextViewText(resourceIds.getTitleTextId(),
					downloadThread.appName + "下载完成");
			this.notification.contentView.setTextViewText(resourceIds.getProgressTextId(),
					"点击立刻启动安装");
			this.notification.contentView.setImageViewResource(resourceIds.getStateIconId(),
					resourceIds.getSettingsDrawableId());
			Intent installIntent = new Intent(this.downloadThread.context,
					UpdateNotifiService.class);
			// The path is rebuilt from external storage, save path and file name, the same way
			// startDownload built the target file.
			installIntent.putExtra("filePath", Environment
					.getExternalStorageDirectory()
					+ "/"
					+ config.getSavePath() + config.getFileName());
			installIntent.putExtra("fileName", config.getAppName());
			installIntent.putExtra("notifId", UpdateWindow.notifId);
			// Flag 100 here, 101 below and 102 in startDownload select what UpdateNotifiService
			// does with the intent.
			installIntent.putExtra("flag", 100);
			UpdateLogger.debug("download",
					"APKfiledownloaderUtil   filename:  " + fileName);
			installIntent.putExtra("notification", this.notification);
			PendingIntent installPendingIntent = PendingIntent.getService(
					this.downloadThread.context, UpdateWindow.notifId,
					installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			this.notification.contentIntent = installPendingIntent;
			this.notification.flags = 0;
			// No-clear keeps the completed notification until it is tapped or cancelled by code.
			this.notification.flags = (Notification.FLAG_NO_CLEAR | this.notification.flags);
			this.notificationManager.notify(UpdateWindow.notifId,
					this.notification);
			UpdateLogger.debug("update",
					"updatewindow  app path:"
							+ Environment.getExternalStorageDirectory() + "/"
							+ config.getSavePath() + config.getFileName());
			ApkInfo apkInfo = ApkParser.parseApkFile(holder, Environment
					.getExternalStorageDirectory()
					+ "/"
					+ config.getSavePath()
					+ config.getFileName());
			Intent watchIntent;
			// If the file cannot be parsed, no package name is registered; the installer is still
			// opened below.
			if (apkInfo != null)
				if (UpdateNotifiService.getInstance() == null) {
					watchIntent = new Intent(this.downloadThread.context,
							UpdateNotifiService.class);
					watchIntent.putExtra("flag", 101);
					watchIntent.putExtra("notifId", UpdateWindow.notifId);
					watchIntent.putExtra("pkgName", apkInfo.getPackageName());
					this.downloadThread.context.startService(watchIntent);
				} else {
					UpdateNotifiService.getInstance().pendingNotifications.put(
							UpdateWindow.notifId,
							apkInfo.getPackageName());
				}
			try {
				Uri uri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory()
						+ "/"
						+ config.getSavePath()
						+ config.getFileName()));
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setDataAndType(uri,
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.downloadThread.context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}
}

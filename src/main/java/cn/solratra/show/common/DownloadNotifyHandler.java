/*
 * Shows a DownloadThread's status in its notification on the main looper. Each message carries the
 * thread, which supplies the notification, the context and the ad. The ad id, parsed as an int,
 * serves both as the notification id and as the PendingIntent request code, so each ad keeps its
 * own notification and intents. Failure adds a retry broadcast, and completion adds an install
 * service intent and an install watch; both then ask DownloadNotifiService, with flag 102, to
 * start the next queued download.
 */
package cn.solratra.show.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.text.DecimalFormat;

/**
 * DownloadThread 的消息(0 失败, 1 进度, 2 完成)在通知栏上的显示
 */
final class DownloadNotifyHandler extends Handler {

	DownloadNotifyHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	public void handleMessage(Message msg) {
		DownloadThread thread = (DownloadThread) msg.obj;
		Notification notification = thread.notification;
		Context context = thread.context;
		NotifResIds res = NotifResIds.getInstance();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The ad id must be a decimal integer, or parseInt throws before any case runs.
		int notifId = Integer.parseInt(thread.appInfo.getAdId());
		String name = thread.appInfo.getTitle();
		switch (msg.what) {
		case 0:
			notification.icon = res.getTbShibaiIcon();
			notification.contentView.setTextViewText(res.getTitleText(), name + "下载失败");
			notification.contentView.setTextViewText(res.getTvProgress(), "下载过程出错 请点击重试");
			notification.contentView.setImageViewResource(res.getIvState(), res.getShuaxinIcon());
			Intent retry = new Intent("cn.solratra.show.redownload");
			retry.putExtra("ad", thread.appInfo);
			retry.putExtra("adgroup", thread.appOption);
			// FLAG_UPDATE_CURRENT replaces the extras of an earlier intent with the same request
			// code, so a retry always carries the current ad and group.
			notification.contentIntent = PendingIntent.getBroadcast(context, notifId, retry,
					PendingIntent.FLAG_UPDATE_CURRENT);
			// Assigning the flag replaces any flags set earlier, so tapping the notification
			// dismisses it.
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			manager.notify(notifId, notification);
			startQueued(context);
			break;
		case 1:
			Bundle data = msg.getData();
			int total = data.getInt("totleSize");
			int done = data.getInt("downSize");
			// The keys must match the sender's spelling, including totleSize. For example, with
			// done 512 and total 2048 the value is 25.00, and a total of 0 or less shows 0.00
			// without dividing.
			String percent = new DecimalFormat("0.00").format(total <= 0 ? 0 : (float) done / total * 100.0F);
			notification.contentView.setTextViewText(res.getTitleText(), name + "正在下载中");
			notification.contentView.setTextViewText(res.getTvProgress(), "进度:" + percent + "%  稍后提示安装");
			notification.contentView.setImageViewResource(res.getIvState(), res.getXiazaiIcon());
			manager.notify(notifId, notification);
			break;
		case 2:
			String path = thread.apkFile.getAbsolutePath();
			notification.icon = res.getTbWanchengIcon();
			notification.contentView.setImageViewResource(res.getIvWancheng(), res.getWanchengIcon());
			notification.contentView.setTextViewText(res.getTitleText(), name + "下载完成");
			notification.contentView.setTextViewText(res.getTvProgress(), "点击立刻安装");
			notification.contentView.setImageViewResource(res.getIvState(), res.getXIcon());
			Intent install = new Intent(context, DownloadNotifiService.class);
			install.putExtra("flag", 100);
			install.putExtra("filePath", path);
			install.putExtra("fileName", name);
			install.putExtra("ad", thread.appInfo);
			install.putExtra("notification", notification);
			notification.contentIntent = PendingIntent.getService(context, notifId, install,
					PendingIntent.FLAG_UPDATE_CURRENT);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			manager.notify(notifId, notification);
			// MyReceiver matches the installed package against this entry
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
			if (info != null) {
				Intent watch = new Intent(context, DownloadNotifiService.class);
				watch.putExtra("flag", 101);
				watch.putExtra("notifId", String.valueOf(notifId));
				watch.putExtra("pkgName", info.packageName);
				watch.putExtra("adGroup", thread.appOption);
				context.startService(watch);
			}
			startQueued(context);
			break;
		default:
			break;
		}
	}

	/** 开始队列中等待的下载 */
	private static void startQueued(Context context) {
		Intent next = new Intent(context, DownloadNotifiService.class);
		next.putExtra("flag", 102);
		context.startService(next);
	}
}

/*
 * Thread that carries the state of one APK download: context, handler, target file, url, app name
 * and notification. ApkDownloadRunnable reads these from the running thread, and UpdateHandler
 * reads them from a message's obj.
 */
package cn.solratra.update.common;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;

import java.io.File;

public final class DownloadThread extends Thread {
	 Context context;
	 Handler handler;
	 File file;
	 String url;
	 Notification notification;
	 String appName;
	 boolean cancelled;
	 final UpdateWindow window;

	public DownloadThread(UpdateWindow window, Context context, Runnable runnable,
			Handler handler, File file, String url,
			String appName, Notification notification) {
		super(runnable);
		this.window = window;
		this.context = context;
		this.notification = notification;
		this.handler = handler;
		this.file = file;
		this.cancelled = false;
		this.url = url;
		this.appName = appName;
	}
}

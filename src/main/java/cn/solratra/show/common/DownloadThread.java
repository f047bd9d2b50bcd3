/*
 * A Thread that runs a supplied Runnable and carries the context, handler, target file, ad item
 * and group, notification and tracked flag. Other classes in this package read these fields
 * directly.
 */
package cn.solratra.show.common;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;

import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;

import java.io.File;

public final class DownloadThread extends Thread {

		Context context;
		Handler handler;
		File apkFile;
		AdItem appInfo;
		AdGroup appOption;
		Notification notification;
		boolean tracked;
		public DownloadThread(Context context, Runnable runnable, Handler handler, File apkFile,AdGroup appOption,AdItem appInfo,Notification notification,boolean tracked) {
			super(runnable);
			this.context = context;
			this.appInfo = appInfo;
			this.appOption = appOption;
			this.notification = notification;
			this.handler = handler;
			this.apkFile = apkFile;
			this.tracked = tracked;
		}
		/**
		 * Two threads are equal when both have a null appInfo or their appInfo objects are equal.
		 * Nothing else is compared, so two threads for the same ad match each other.
		 */
		@Override
		public boolean equals(Object o) {
			if (this == o)
				return true;
			if (o == null)
				return false;
			if (getClass() != o.getClass())
				return false;
			DownloadThread other = (DownloadThread) o;
			if (appInfo == null) {
				if (other.appInfo != null)
					return false;
			} else if (!appInfo.equals(other.appInfo))
				return false;
			return true;
		}
		
}

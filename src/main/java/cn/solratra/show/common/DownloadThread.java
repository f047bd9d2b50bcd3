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
		public DownloadThread(Context cx, Runnable r, Handler hd, File pkFile,AdGroup mOption,AdItem appinfo,Notification nf,boolean bl) {
			super(r);
			this.context = cx;
			this.appInfo = appinfo;
			this.appOption = mOption;
			this.notification = nf;
			this.handler = hd;
			this.apkFile = pkFile;
			this.tracked = bl;
		}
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

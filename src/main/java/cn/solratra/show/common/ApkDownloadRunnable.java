/*
 * Runs one APK download on a DownloadThread and takes every input from the current thread. The
 * start is recorded in NotifDataLog, and a FileDownloadTask then fetches the target into the APK's
 * folder. If the download returns false or anything throws, the log entry is deleted, the ad id is
 * dropped from WallActivity.cacheMap, and a what=0 message carrying the thread goes to the
 * thread's handler. The method must run on a DownloadThread, because the cast fails on any other
 * thread.
 */
package cn.solratra.show.common;

import android.os.Message;

import cn.solratra.base.util.LogUtil;
import cn.solratra.show.activity.WallActivity;

public final class ApkDownloadRunnable implements Runnable {
	@Override
	public final synchronized void run() {

		// 下载Apk的runnable，从当前下载线程中获取下载所需的信息
		DownloadThread thread = (DownloadThread) Thread.currentThread();
		int i = -1;

		final NotifDataLog notifDataLog = new NotifDataLog(thread.context);
		try {
			// The boolean passed to NotifDataLog here and in deleteLog is true exactly when the
			// thread has no appOption, so a record is always written and deleted with the same
			// flag.
			LogUtil.logDebugTagged("notifthread", " MyApkDownloadRunnable run thread: " + thread.appInfo.getAdId());
			if (thread.appOption == null) { 
				notifDataLog.updateDownOver(thread.appInfo.getAdId(), 1, true);
			}
			else {
				notifDataLog.updateDownOver(thread.appInfo.getAdId(), 1, false);
			}
			//下载后保存的文件名
			i = thread.apkFile.getName().lastIndexOf(".");
			final FileDownloadTask task = new FileDownloadTask(thread.context,thread.appInfo.getTarget(),thread.apkFile.getParentFile(), thread.apkFile.getName().substring(0,i));
			// Only tracked threads put their task in WallActivity.downloadTasks.
			if (thread.tracked) {
				WallActivity.downloadTasks.add(task);
			}
			boolean result = task.download(new ApkDownloadListener(this, thread, task, notifDataLog));
			if(!result){
				if (thread.appOption == null) {
					notifDataLog.deleteLog(thread.appInfo.getAdId(),true);
				}
				else {
					notifDataLog.deleteLog(thread.appInfo.getAdId(), false);
				}
				Message msg = thread.handler.obtainMessage();
				msg.what = 0;
				msg.obj = thread;
				thread.handler.sendMessage(msg);
				// This removes the entry that AppUtils.handleAdClickWithHandler stores under the
				// ad id before it starts a handler-driven download.
				if(WallActivity.cacheMap.containsKey(thread.appInfo.getAdId())){//处理缓存数据
					WallActivity.cacheMap.remove(thread.appInfo.getAdId());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.logDebugTagged("download", "MyApkDownloadRunnable:  " + e.getMessage() + "url : " + thread.appInfo.getTarget());
			if (thread.appOption == null) {
				notifDataLog.deleteLog(thread.appInfo.getAdId(),true);
			}
			else {
				notifDataLog.deleteLog(thread.appInfo.getAdId(), false);
			}
			if(WallActivity.cacheMap.containsKey(thread.appInfo.getAdId())){//处理缓存数据
				WallActivity.cacheMap.remove(thread.appInfo.getAdId());
			}
			if(thread != null && thread.handler != null){
				Message msg = thread.handler.obtainMessage();
				msg.what = 0;
				msg.obj = thread;
				thread.handler.sendMessage(msg);
			}
		}

	}
}

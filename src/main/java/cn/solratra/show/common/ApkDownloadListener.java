/*
 * Relays progress and completion from a FileDownloadTask to the Handler held by a DownloadThread,
 * as Messages whose obj is that thread. On finish it updates or deletes the NotifDataLog record
 * for the ad id, depending on whether the thread carries an AdGroup. If WallActivity.cacheMap
 * holds that ad id, it then sends an event, removes the entry and calls
 * DownloadHelper.syncAdState. While the id is in cacheMap, each progress callback also stores the
 * current byte count there.
 */
package cn.solratra.show.common;

import android.os.Bundle;
import android.os.Message;

import cn.solratra.base.util.LogUtil;
import cn.solratra.show.activity.WallActivity;
import cn.solratra.show.splash.AppUtils;
import cn.solratra.update.common.ProgressListener;

final class ApkDownloadListener
	  implements ProgressListener
	{
	  final ApkDownloadRunnable runnable;
	  private final DownloadThread thread;
	  private final FileDownloadTask task;
	  private final NotifDataLog notifDataLog;

	  ApkDownloadListener(ApkDownloadRunnable runnable, DownloadThread thread, FileDownloadTask task, NotifDataLog notifDataLog)
	  {
	    this.runnable = runnable;
	    this.thread = thread;
	    this.task = task;
	    this.notifDataLog = notifDataLog;
	  }

	  @Override
	  public final void onFinished()
	  {
	    // A what value of 2 marks completion, and obj carries the thread so the handler can tell
	    // which download ended.
	    Message message = this.thread.handler.obtainMessage();
	    if (this.thread.appOption == null){          	
	    	this.notifDataLog.deleteLog(thread.appInfo.getAdId(), true);
	    }else{
	    	this.notifDataLog.updateDownOver(this.thread.appInfo.getAdId(), 2, false);
	    }
	    System.out.println("send finished");
	    message.what = 2;
	    message.obj = this.thread;
		this.thread.handler.sendMessage(message);
		if(WallActivity.cacheMap.containsKey(this.thread.appInfo.getAdId())){
			AppUtils.sendEvent(this.thread.context, this.thread.appInfo.getAdId(), 2, 3);
			WallActivity.cacheMap.remove(this.thread.appInfo.getAdId());
			DownloadHelper.syncAdState(this.thread, notifDataLog);
		}
	  }

	  @Override
	  public final void onProgress(int downSize)
	  {
	    Message message = this.thread.handler.obtainMessage();
	    message.obj = this.thread;
		Bundle bundle = new Bundle();
		bundle.putInt("totleSize", this.task.getTotalLength());
		bundle.putInt("downSize", downSize);

		LogUtil.logDebugTagged("download", "apkfiledownloadutiles   downsize:  " + downSize + "   total: " + this.task.getTotalLength());

		message.setData(bundle);
		// Only ids already present are updated, so progress callbacks never add new entries to
		// cacheMap.
		if(WallActivity.cacheMap.containsKey(this.thread.appInfo.getAdId()))
			WallActivity.cacheMap.put(this.thread.appInfo.getAdId(), downSize);
		// A what value of 1 marks progress; the Bundle carries the total and downloaded byte
		// counts.
		message.what = 1;
	    this.thread.handler.sendMessage(message);
	  }
}

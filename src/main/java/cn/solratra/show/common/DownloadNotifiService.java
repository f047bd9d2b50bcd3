/*
 * Background service that runs ad APK downloads and tracks installs, driven by the integer "flag"
 * extra on each start intent. Flag 103 starts a DownloadThread, 102 prunes finished threads and
 * restarts database-recorded downloads when none is alive, 101 records which package a
 * notification id expects, and 100 opens the installer and marks the notification complete. The
 * static instance lets MyReceiver read pendingPackages when PACKAGE_ADDED arrives. The receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package cn.solratra.show.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;

import cn.solratra.base.util.LogUtil;
import cn.solratra.base.util.StringUtil;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.splash.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DownloadNotifiService extends Service{
	
	/**
	 * Created on the first flag 103 start and then shared by every DownloadThread this service
	 * creates.
	 */
	public ApkDownloadRunnable downloadRunnable;
	/**
	 * Set in onCreate and cleared in onDestroy, so it is null whenever the service is not running.
	 */
	public static  DownloadNotifiService instance;
	private MyReceiver receiver;
	private IntentFilter connFilter;//连接监听
	/**
	 * Maps an IndexedAd (notification id plus group) to the package name expected from that
	 * download. Flag 101 fills it, and MyReceiver removes the matching entry on install.
	 */
	public Map pendingPackages;
	/**
	 * Holds threads started by flag 103 that have a notification; flag 102 removes those no longer
	 * alive.
	 */
	public List runningThreads = new ArrayList();
	private IntentFilter packageFilter;
	public static  DownloadNotifiService getInstance() {
		return instance;
	}
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	/**
	 * 发送类型为1的统计事件
	 */
	private void sendClickEvent(AdItem ad,AdGroup group) {
		if(ad==null||group==null){
			AppUtils.sendEvent(this, null, 1,0);
		}else{
			AppUtils.sendEvent(this, ad.getAdId(), 1,group.getModel());
		}
	}
	
	public void onCreate() {
			super.onCreate();
		    LogUtil.setEnabled(true);
			LogUtil.logDebugTagged("notification","downloadnotifservice oncreate");
			instance =this;
			pendingPackages =new HashMap();
			
			connFilter =new IntentFilter();//初始网络监听
			// The same receiver handles connectivity changes, the redownload broadcast and package
			// installs. Package broadcasts need the "package" data scheme to match, and a filter
			// with a data scheme would not match the data-less connectivity intents, so they get a
			// separate filter.
			connFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");//添加网络链接监听
			connFilter.addAction("cn.solratra.show.redownload");//添加重新下载的监听
			
			packageFilter=new IntentFilter();//程序监听
			packageFilter.addAction("android.intent.action.PACKAGE_ADDED");//安装apk
			packageFilter.addDataScheme("package");
			
			receiver=new MyReceiver();
			
			receiver.setListener(ShowViewManager.getInstance());// 添加回调监听
			getApplicationContext().registerReceiver(receiver, connFilter);// 注册广播
			getApplicationContext().registerReceiver(receiver, packageFilter);// 注册广播
			
	}
	
	public void onDestroy() {
		super.onDestroy();
		instance =null;
		LogUtil.logDebugTagged("notification","downloadnotificationService   ondestroy");
		NotificationManager nm=(NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification of each pending install, then clears the key set, which also
		// empties the map, so later passes of the outer loop find nothing.
		for (int i = pendingPackages.size() - 1; i >= 0; i--) {
			Set key=pendingPackages.keySet();
			for (Object object :key) {
				IndexedAd ad=(IndexedAd)object;
				nm.cancel(ad.getIndex());
			}
			key.clear();
		}
		
		getApplicationContext().unregisterReceiver(receiver);
	}
	
	public void onStart(Intent inteent, int startId) {
		super.onStart(inteent, startId);
		NotifResIds res=NotifResIds.getInstance();
		if(inteent != null ){
			int flag =inteent.getIntExtra("flag", -1);
			if(flag == 103) {//开始下载
				File outputFile=(File) inteent.getSerializableExtra("file");
				AdGroup  adGroup =(AdGroup) inteent.getSerializableExtra("adGroup");
				AdItem ad=(AdItem) inteent.getSerializableExtra("advertisement");
				Notification notification =(Notification) inteent.getParcelableExtra("notification");
				boolean isWall = inteent.getBooleanExtra("isWall", false);
				boolean sendTongji=inteent.getBooleanExtra("sendTongji",false);
				if(downloadRunnable==null){
					downloadRunnable = new ApkDownloadRunnable();
				}
				//直接下载广告,不需要视图
				if(notification == null){
					Handler handler =(Handler) inteent.getSerializableExtra("handler");
					new DownloadThread(this,downloadRunnable, handler,outputFile,adGroup, ad, null,true).start();
					if(sendTongji){
					sendClickEvent(ad,adGroup);
				 }
					return;
				}
				DownloadThread thread =new DownloadThread(this,downloadRunnable,DownloadHelper.callbackHandler,outputFile, adGroup,ad,notification,isWall);
				NotifDataLog log =new NotifDataLog(this);
				// Without a group, the thread always starts and the ad is logged by id and target,
				// so a later flag 102 pass can restart it.
				if(adGroup==null){//如果没有广告组的话则只需要用异步线程下载就可以了
					thread.start();//线程开始下载
					runningThreads.add(thread);
					//在下载过程中加入此条日志
					NotifDataLog.insertLog(Integer.parseInt(ad.getAdId()),ad.getTarget());
					if(sendTongji){
					sendClickEvent(ad,adGroup);//被单独的一条广告点击时候
					 }
				}else {
					//在下载前加入该广告
					if(!NotifDataLog.hasPendingUrl(thread.appInfo.getTarget())){//应用下载
					NotifDataLog.insertAd(adGroup, ad);				
					}
					
					if (!runningThreads.contains(thread)) {
						thread.start();
						runningThreads.add(thread);
						if(sendTongji){
						   sendClickEvent(ad,adGroup);//被单独的一条广告点击时候
						}
					}
				}
			}
			if (flag == 101) {// 添加包名的成功下载的广告
				// notifId arrives as a string and must parse as an int.
				int notifid = Integer.parseInt(inteent
						.getStringExtra("notifId"));
				String pkgName = inteent.getStringExtra("pkgName");
				AdGroup adg = (AdGroup) inteent
						.getSerializableExtra("adGroup");
				pendingPackages.put(new IndexedAd(notifid, adg), pkgName); // 开始安装
			}
			if (flag == 102) {// 如果所有的进程下载完成时候
				boolean  running=false;//表示没有进程并行运行
				int cur =runningThreads.size()-1;
				// Walks backwards so that remove(cur) does not shift entries that are still to be
				// visited.
				while (cur >= 0) { // 移除已经结束的下载线程
					if (runningThreads.get(cur) != null) {
						if (((DownloadThread) runningThreads.get(cur))
								.isAlive()) {
							running = true;
						} else {
							runningThreads.remove(cur);
						}
					}
					cur--;
				}
				// Ads marked in progress (1) are restarted before ads still waiting (0), each
				// through startQueued.
				if (running == false) {// 如果没有新的进程下载，则从数据库获取之前的广告进行下载
					NotifDataLog log = new NotifDataLog(this);//
					// 获取下载中的广告
					ArrayList progressingAdList = log.queryByDownOver(1);
					startQueued(progressingAdList);
					LogUtil.logDebugTagged("notifthread", "notifProgressingList size: "
							+ progressingAdList.size());
					// 从数据库查询等待下载中广告
					ArrayList waitingAdList = log.queryByDownOver(0);
					startQueued(waitingAdList);
					LogUtil.logDebugTagged("notifthread", "notifWaiteList size: "
							+ waitingAdList.size());
				}
			}
			if (flag == 100) {
				// 直接安装
				String filePath = inteent.getStringExtra("filePath");
				AdItem ad = (AdItem) inteent
						.getSerializableExtra("ad");
				String name = inteent.getStringExtra("fileName");
				Notification notification = (Notification) inteent
						.getParcelableExtra("notification");

				Intent install = null;
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				try {
					Uri uri = Uri.fromFile(new File(filePath));
					install = new Intent(Intent.ACTION_VIEW);
					install.setDataAndType(uri,
							"application/vnd.android.package-archive");
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(install);
					}catch (Exception e) {
					e.printStackTrace();
				}
				// Replaces the title with the name followed by "download complete", keeping the
				// rest of the layout from the passed notification.
				notification.contentView.setTextViewText(res.getTitleText(),new StringBuilder(String.valueOf(name)).append("下载完成").toString());

				notification.contentIntent = PendingIntent.getActivity(this, 0,
						install, 0);
				// Resetting defaults and flags drops the earlier FLAG_NO_CLEAR so the notification
				// can be cleared; only FLAG_INSISTENT is set.
				notification.defaults = 0;
				notification.flags=0;
				notification.flags |= Notification.FLAG_INSISTENT;
				// Reposted under the ad id, so it replaces the progress notification of that
				// download.
				manager.notify(Integer.parseInt(ad.getAdId()), notification);
			}
			
		}

	}
	
	/**
	 * Tasks without a group id go through startAdDownload with no name, so the name is derived
	 * again from the URL. Grouped tasks are rebuilt into a minimal AdGroup and AdItem for
	 * downloadAd. first is false in both cases, so no click event is sent again.
	 */
	private void startQueued(ArrayList adInDB){
		for (Iterator iterator = adInDB.iterator(); iterator.hasNext();) {
			DownloadTask task = (DownloadTask) iterator
					.next();
			if (StringUtil.isBlank(task.getGroupId())) {
				DownloadHelper.startAdDownload(this,task.getId(),
						task.getTarget(), null, false);
			} else {
				AdGroup group = new AdGroup();
				group.setGroupId(task.getGroupId());
				group.setModel(task.getModel());
				AdItem item = new AdItem();
				item.setAdId(task.getAdId());
				item.setTarget(task.getTarget());
				item.setTitle(task.getTitle());
				DownloadHelper.downloadAd(this, group, item,false);
			}
		}
		
	}
	
}

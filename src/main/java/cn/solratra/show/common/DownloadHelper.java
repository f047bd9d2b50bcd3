/*
 * Starts ad APK downloads and records their results. startAdDownload and downloadAd choose a
 * target file under Constants.cacheDir and post a non-clearable "waiting" notification keyed by
 * the ad id. They then hand the file, ad, group and notification to DownloadNotifiService through
 * startNotifService with flag 103. downloadAd instead opens the package installer directly when
 * the per-ad file already exists. syncAdState, given a finished DownloadThread, copies the package
 * update time from the server copy of the ad into the stored config and saves it.
 */
package cn.solratra.show.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.RemoteViews;

import cn.solratra.base.BaseApplication;
import cn.solratra.base.net.ProxyUtils;
import cn.solratra.base.util.LogUtil;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.splash.Constants;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

/**
 * 下载辅助类
 */
public final class DownloadHelper {

	private static ApkDownloadRunnable cachedDownloader = null;
	
	/**
	 * Passed by the service to every DownloadThread that has a notification, so progress callbacks
	 * for those downloads all go through this one handler instance.
	 */
	public static Handler  callbackHandler = new DownloadNotifyHandler();
	/**
	 * 获取跳转后的实际下载地址
	 * 
	 * @param ap
	 *            应用上下文
	 * @param target
	 *            跳转地址
	 */
	private static String resolveRealUrl(BaseApplication ap,String target){
		// Stays null when anything fails (bad URL, timeout, I/O error), and callers treat null as
		// "no resolved address".
		String realUrl=null;
		try {
			URL url=new URL(target);
			Proxy proxy=ProxyUtils.getProxy(ap);
			HttpURLConnection conn=null;
			if (proxy != null) {
				conn=(HttpURLConnection)url.openConnection(proxy);
			}else {
				conn=(HttpURLConnection)url.openConnection();
			}
			
			// Connect and read timeouts of 1200 ms keep this probe short, since startAdDownload
			// waits on it before it can name the file.
			conn.setConnectTimeout(1200);
			conn.setReadTimeout(1200);
			conn.setDoInput(true);
			
			// Adds a "Connection: close" request header on API level 14 and above.
			if(Build.VERSION.SDK != null
					&& Build.VERSION.SDK_INT > 13){
				conn.setRequestProperty("Connection", "close");
			}
			
			conn.connect();
			// Reading the response code forces the request to complete and any same-protocol
			// redirects to be followed, so getURL on the next line reports the final address
			// rather than target.
			conn.getResponseCode();
			realUrl=conn.getURL().toString();
			LogUtil.logError("test", "realurl = "+realUrl);
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return realUrl;
	}
	
	/**
	 * 根据URL获取APK文件名
	 * 
	 * @param url
	 */
	public static String toApkFileName(String url){
		String filename=url.substring(url.lastIndexOf('/')+1);
		int index=filename.indexOf("?");
		if (index!=-1) {
			filename=filename.substring(0, index);
		}
		
		// The lower-case check keeps "Game.APK" unchanged; otherwise the last extension, if any,
		// is replaced by ".apk".
		if (!filename.toLowerCase().endsWith(".apk")) {
			index=filename.lastIndexOf(".");
			if (index==-1) {
				index=filename.length();
			}
			filename=new StringBuilder(String.valueOf(filename.substring(0,index))).append(".apk").toString();
		}
		
		return filename;
	}
	/**
	 * Queues a download for a bare ad id and target URL with no ad group; fileName may be null and
	 * is then derived from the URL.
	 */
	public static void startAdDownload(final Context ctx, final int id,final String target,
			String fileName, final boolean first) {
		// Resource ids and application state are initialised first because the notification layout
		// and the sid used in the path depend on them.
		final BaseApplication ap=(BaseApplication) ctx.getApplicationContext();
		NotifResIds res=NotifResIds.getInstance();
		res.init(ap);
		ap.init();
		final int sid=ap.getSid();
		//根据官网实设置文件名
		
		String realUrl=DownloadHelper.resolveRealUrl(ap, target);
		// The resolved URL sets the name when no name was given or the target redirected. The
		// caller's name is kept only when the probe failed or returned the same URL. Example:
		// ".../go?id=5" redirecting to ".../app.apk" gives "app.apk".
		if (realUrl!=null&&(fileName==null||!target.equals(realUrl))) {
			fileName=DownloadHelper.toApkFileName(realUrl);
		}else {
			if (fileName==null) {
				// Fixed fallback name, used only when the probe failed and no name was given.
				fileName="t67emsa221sasrh2.apk";
			}
		}
		LogUtil.logDebugTagged("downloadByClickAd","filename: "+fileName);
		File file=new File(new StringBuilder(String.valueOf(Constants.cacheDir)).append("/").append(sid).append("/").append(fileName).toString());
		LogUtil.logDebugTagged("downloadByClickAd","file: "+file.getAbsolutePath()+"  isexit "+file.exists());
		 int copy=1;
		 // Existing files are never overwritten: with "app.apk" present it tries "app-1.apk", then
		 // "app-2.apk", and so on, always from the original name. This relies on fileName
		 // containing a ".".
		 while (file.exists()) {
			 int lindex=fileName.lastIndexOf('.');
			 file=new File(new StringBuilder(String.valueOf(Constants.cacheDir)).append("/").append(sid).append("/").append(fileName.substring(0,lindex)).append("-").append(copy).append(fileName.substring(lindex)).toString());
			copy++;
		}
		 //停止正在执行的下载事件
		ShowViewManager.getInstance().stopDownload();
		
		NotificationManager manager=(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		//原始notification 图标
		Notification notification=new Notification(res.getTubiaoIcon(),"准备下载，请稍后...",System.currentTimeMillis());
		notification.icon= res.getLoadingAnim();
		notification.contentView=new RemoteViews(ctx.getPackageName(),res.getDownLayout());
		notification.contentView.setImageViewResource(res.getIvWancheng(),res.getWanchengIcon2());
		notification.contentView.setTextViewText(res.getTitleText(),fileName+" 等待中...");
		notification.contentView.setTextViewText(res.getTvProgress(),"上一个任务完成后自动开始");
		notification.contentView.setImageViewResource(res.getIvState(), res.getDengdaiIcon());
		
		// A minimal AdItem carries the id, target and chosen name, so the service can handle this
		// download like any other ad.
		AdItem ad= new AdItem();
		ad.setAdId(Integer.toString(id));
		ad.setTarget(target);
		ad.setTitle(fileName);
		
		// Tapping the notification re-sends flag 102, which makes the service prune finished
		// threads and resume queued downloads. The ad id as request code keeps each ad's
		// PendingIntent separate.
		Intent intenet=new Intent(ctx, DownloadNotifiService.class);
		intenet.putExtra("flag",102);//检测是否还有在下载的线程
		notification.contentIntent=PendingIntent.getService(ctx, id, intenet, PendingIntent.FLAG_UPDATE_CURRENT);//如果notif中已经存在此对象了在刷新一下
		notification.flags |= Notification.FLAG_NO_CLEAR; // 不可清空
		
		// The notification id equals the ad id, and that same id is later used to update or cancel
		// it.
		manager.notify(id, notification);
		startNotifService(ctx,file,null,ad, notification,first);
	}
	
	/**
	 * Unlike startAdDownload, the file lives in a per-ad folder, cacheDir/sid/adId/name. An
	 * existing file there is taken as a finished download and handed to the installer instead of
	 * being fetched again.
	 */
	public static void downloadAd(final Context ctx,final AdGroup group,final AdItem ad,boolean first){
		BaseApplication ap = (BaseApplication) ctx.getApplicationContext();
		ap.init();
		NotifResIds res=NotifResIds.getInstance();
		res.init(ap);
		int sid = ap.getSid();
		String fileName=DownloadHelper.toApkFileName(ad.getTarget());
		File file = new File(new StringBuilder(String.valueOf(Constants.cacheDir)).append("/")
				.append(sid).append("/").append(ad.getAdId()).append("/")
				.append(fileName).toString());
		LogUtil.logDebugTagged("downloadByClickAd","file: "+file.getAbsolutePath()+"  isexit "+file.exists());
		if(file.exists()){
			// 如果根据广告id查找的文件已存在，则直接安装
			try {
				Uri uri = Uri.fromFile(file);
				Intent install = new Intent(Intent.ACTION_VIEW);
				install.setDataAndType(uri,
						"application/vnd.android.package-archive");
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// A failure to start the installer is only printed, and this branch posts no
				// notification.
				ctx.startActivity(install);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			//停止正在执行的下载事件
			ShowViewManager.getInstance().stopDownload();
			
			NotificationManager manager=(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			//原始notification 图标
			Notification notification=new Notification(res.getTubiaoIcon(),ad.getTitle()+"准备下载，请稍后...",System.currentTimeMillis());
			notification.icon=res.getLoadingAnim();
			notification.contentView=new RemoteViews(ctx.getPackageName(),res.getDownLayout());
			notification.contentView.setImageViewResource(res.getIvWancheng(),res.getWanchengIcon2());
			notification.contentView.setTextViewText(res.getTitleText(),ad.getTitle()+" 等待中...");
			notification.contentView.setTextViewText(res.getTvProgress(),"上一个任务完成后自动开始");
			notification.contentView.setImageViewResource(res.getIvState(), res.getDengdaiIcon());
			Intent intenet=new Intent(ctx, DownloadNotifiService.class);
			intenet.putExtra("flag",102);
			// getAdId must parse as an int, because it serves as both the request code and the
			// notification id.
			notification.contentIntent=PendingIntent.getService(ctx, Integer.parseInt(ad.getAdId()), intenet, PendingIntent.FLAG_UPDATE_CURRENT);//如果notif中已经存在此对象了在刷新一下
			notification.flags |= Notification.FLAG_NO_CLEAR; // 不可清空
			
			manager.notify(Integer.parseInt(ad.getAdId()), notification);
			
			startNotifService(ctx, file, group, ad, notification, first);
		}
	}
	
	/**
	 * Packs everything into a flag 103 start intent. isWall is always false here, and sendTongji
	 * carries first, which decides whether the service sends the click event.
	 */
	private static void startNotifService(Context ctx,File file,AdGroup group,AdItem ad,Notification notification,boolean first){
		Intent service=new Intent(ctx,DownloadNotifiService.class);
		service.putExtra("file", file);
		service.putExtra("adGroup", group);
		service.putExtra("advertisement", ad);
		service.putExtra("notification", notification);
		service.putExtra("isWall", false);
		service.putExtra("flag", 103);
		service.putExtra("sendTongji", first);
		service.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startService(service);
	}
	/**
	 * Looks up the thread's group and ad first in the stored config and then in the server groups,
	 * matching through indexOf and so through equals. It returns quietly at the first miss. Only
	 * when both copies are found does it copy the server's package update time, save the config
	 * and, if a log was passed, delete the ad's database record.
	 */
	public static void syncAdState(DownloadThread thread,NotifDataLog log) {
		if(thread.appOption==null ||ShowViewManager.instance==null){
			return;
		}
	  ShowViewManager manager=	ShowViewManager.getInstance();
		if (manager.getConfig() == null
				|| manager.getServerGroups() == null
				|| manager.getConfig().size() == 0) {
			return;
		}
		
		
		int groupIndex = manager.getConfig().indexOf(thread.appOption);
		if(groupIndex==-1){
			return;
		}
		List list = ((AdGroup) manager.getConfig().get(
				groupIndex)).getAds();
		
		int itemIndex = list.indexOf(thread.appInfo);
		if(itemIndex==-1){
			return;
		}
		AdItem itemInConfig = (AdItem) list
				.get(itemIndex);
		
		int groupIndexInServer = manager.getServerGroups().indexOf(
				thread.appOption);
		if(groupIndexInServer==-1){
			return;
		}
		List serverList = ((AdGroup) manager
				.getServerGroups()
				.get(groupIndexInServer)).getAds();
		
		int itemIndexInServer = serverList
				.indexOf(thread.appInfo);
		if(itemIndexInServer==-1){
			return;
		}
		AdItem itemInServer = (AdItem) serverList
				.get(itemIndexInServer);
		// Only the package update time is taken from the server copy; every other field of the
		// stored item is left as it was.
		itemInConfig.setPkgUpdateTime(itemInServer.getPkgUpdateTime());
		// 更新广告配置
		ShowViewManager.getInstance().saveConfig();
		if(log!=null)
		NotifDataLog.deleteLog(thread.appInfo.getAdId(),false);//删除数据库中内容
	}
}

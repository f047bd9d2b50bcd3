/*
 * Broadcast receiver registered by DownloadNotifiService that reacts to three actions. A
 * connectivity change updates lastNetState and then either starts a NetCheckThread or tells the
 * NetStateListener the network is gone. The redownload action restarts one ad through
 * DownloadHelper. PACKAGE_ADDED matches the installed package against the service's
 * pendingPackages and sends install event 3. It then replaces the progress notification with an
 * "install complete" one that opens WebViewActivity.
 */
package cn.solratra.show.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import cn.solratra.base.BaseApplication;
import cn.solratra.base.util.LogUtil;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.activity.WebViewActivity;
import cn.solratra.show.splash.AppUtils;
import cn.solratra.show.splash.ChannelUtil;
import cn.solratra.show.splash.ConfigUtil;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/*
 * 监听手机网络环境
 */
public class MyReceiver extends BroadcastReceiver{
	/**
	 * Set by the service to ShowViewManager before registration; connectivity handling calls it
	 * without a null check.
	 */
	private NetStateListener  listener;//网络监听
	/**
	 * The context from the last onReceive call; getAppName and dispatchNetState read it, so they
	 * rely on a broadcast having arrived first.
	 */
	Context context;
	/**
	 * Starts at -1, so the first connectivity broadcast always counts as a change.
	 */
	int lastNetState=-1;// 上一次获取到的手机网络状态
	boolean busy;
	Thread networkThread;// 网络线程
	int lastFlag = -10;
	
	
	/**
	 * Returns the installed app's label, falling back to the package name when the lookup fails; a
	 * null name is returned unchanged.
	 */
	private String getAppName(String packageName) {
		if(packageName==null)
			return packageName;
		PackageManager packageManager =context.getPackageManager();
		try {
			ApplicationInfo appInfo=	packageManager.getApplicationInfo(packageName, 0);
		   String applableLable=appInfo.loadLabel(packageManager).toString();
			LogUtil.logDebugTagged("notification ","My receiver  getAppName  datadir: "
					+appInfo.dataDir + "  " +appInfo.publicSourceDir+"   sourceDir:"+appInfo.sourceDir);
			return applableLable;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
		
	}
	/**
	 * State 0 means Wi-Fi. Any other value asks ChannelUtil for the network generation of the
	 * channel name: 1, 2 and 3 map to 2G, 3G and 4G, and other values notify nobody.
	 */
	public final void dispatchNetState(int netState) {
		if(netState==0){
			listener.onWifiNetConnected();  //wifi
			return;
		}	
		int generation=ChannelUtil.getNetworkGeneration(ChannelUtil.getChannelName((BaseApplication)context.getApplicationContext()));
		switch(generation){
		case 1:
			listener.on2GNetConnected();
			break;
		case 2:
			listener.on3GNetConnected();
			break;
		case 3:
			listener.on4GNetConnected();
			break;
		}
	}
	// 网络不可用: 继续轮询网络状态
	final void handleDisconnected() {
		busy = true;
	}
	// 网络已恢复: 结束轮询
	final void dispose() {
		busy = false;
	}
	public final void setListener(NetStateListener listener){
		this.listener=listener;
	}
	
	@Override
	public void onReceive(Context ctx, Intent intent) {
		final String action=intent.getAction();
		this.context=ctx;
		NotifResIds res=NotifResIds.getInstance();
		res.init((BaseApplication)ctx.getApplicationContext());
		LogUtil.logDebugTagged("notification","myreceiver  :onReceive"+System.currentTimeMillis());
		if(action.equals("android.net.conn.CONNECTIVITY_CHANGE")){
			// While a network thread is still alive, the broadcast is ignored.
			if(networkThread!=null&&networkThread.isAlive()){//当网络线程存在并且处于活动状态时候直接返回
				return;
			}
			busy= true;
			ConnectivityManager mConnectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
			
			// The decision rests on the broadcast's "networkInfo" extra.
			NetworkInfo netinfo=(NetworkInfo) intent.getExtras().get("networkInfo");
			//检测网络是否可用
			Log.i("ssssss", netinfo.toString()+" {isConnected = "+netinfo.isAvailable()+"}");
			
			// Connected maps to 1, otherwise 0, and only a change from lastNetState acts. A new
			// connection is first verified by NetCheckThread, while a loss goes straight to the
			// listener.
			int netState=netinfo.isConnected() ?1 : 0;
			if(lastNetState!=netState){
				lastNetState=netState;
				if (lastNetState == 1) { // 网络连接则检测网络是否正常可用
					new NetCheckThread(this).start();
				} else {
					listener.onNetDisconnected();
				}
			}
		}else if("cn.solratra.show.redownload".endsWith(action)){
			try {
				LogUtil.logDebugTagged("notification","get receive : cn.solratra.show.redownload");
				Bundle bundle=intent.getExtras();
				AdGroup group =(AdGroup) bundle.getSerializable("adgroup");
				AdItem item=(AdItem)bundle.getSerializable("ad");
				if(group==null){
					LogUtil.logDebugTagged("notification","get receive : cn.solratra.show.redownload");
					DownloadHelper.startAdDownload(ctx, Integer.parseInt(item.getAdId()), item.getTarget(),item.getTitle(), false);
				}else{
					LogUtil.logDebugTagged("notification","get receive : cn.solratra.show.redownload");
					DownloadHelper.downloadAd(ctx, group, item,false);
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if("android.intent.action.PACKAGE_ADDED".equals(action)){
			LogUtil.logDebugTagged("notification","get receive : PACKAGE_ADDED"+"   intet :"+intent);
			String appName;
			int notifiId=-1;
			// The data string has the form "package:<name>", and dropping its first 8 characters
			// leaves the name.
			String pkgName =intent.getDataString().substring(8);
			appName = getAppName(pkgName);
			NotificationManager notifyManager=(NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			DownloadNotifiService service =DownloadNotifiService.getInstance();
			String finalPacgName;
			// Reads the running service's map, so the service instance must exist when an install
			// arrives.
			Map map=service.pendingPackages;
			IndexedAd  index=new IndexedAd(0,null);//表示安装成功的广告
			if(map.size()!=0){//一般都不为空是安装时的一种处理措施
						Set keys = map.keySet();
						// Scans for the entry whose stored package equals the installed one,
						// removes it and keeps its notification id. When the scan ends without a
						// match, notifiId is -1 and the method returns.
						for (Iterator iterator = keys.iterator();;) {
							if (!iterator.hasNext()) {
								notifiId = -1;// 没有找到对应的包名
								break;
							}
							index = (IndexedAd) iterator.next();//
							notifiId = index.getIndex();
							finalPacgName = (String) map.get(index);// 得到安装的包名

							LogUtil.logDebugTagged("notification","get receive : pkgname :"
											+ finalPacgName + "  id " + notifiId);
							LogUtil.logDebugTagged("notification","notifiid  -1");

							if (finalPacgName != null
									&& finalPacgName.equals(pkgName)) {// 当找到包名时
								map.remove(index);
								break;
							}
						}
						if(notifiId==-1)
							return;
						// 然后在输出一个安装成功的广告
						if (index.getGroup() != null) {
							// Install event 3 reports the notification id as the ad id, together
							// with the group's model.
							AppUtils.sendEvent(ctx, index.getIndex()+"",3,index.getGroup().getModel());
						} else {
							AppUtils.sendEvent(ctx,null, 3,0);
						}
						
						notifyManager.cancel(notifiId);// 取消掉当前的进度条
						// 此时需要在展示一条通知(自添加一条通知)
						Notification n = new Notification(res.getTbWanchengIcon(), appName+ "安装完成",System.currentTimeMillis());
						n.contentView=new RemoteViews(ctx.getPackageName(),res.getDownLayout());
						n.contentView.setImageViewResource(res.getIvWancheng(),res.getWanchengIcon2());
						n.contentView.setTextViewText(res.getTitleText(),"下载更多免费游戏软件");
						n.contentView.setTextViewText(res.getTvProgress(),appName+" 安装完成");
						n.contentView.setImageViewResource(res.getIvState(),res.getXIcon());
						// 此处处理点击事件
						Intent i = new Intent(ctx, WebViewActivity.class);
						BaseApplication app=(BaseApplication)ctx.getApplicationContext();
						app.init();
						// The click URL is the "newJumpUrl" config value plus cid, sid, platform,
						// Build.ID and language parameters.
						String extra = "?cid="+ app.getCid()+ "&sid="
								+ app.getSid();
						String url = ConfigUtil.getConfigValue(ctx,"newJumpUrl")
								+ extra + "&platform=Android&osVersion="+Build.ID+"&lang=zh&from=";
						i.putExtra("url", url);
						// FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with the same
						// request code, so the newest URL is used.
						PendingIntent pi = PendingIntent.getActivity(ctx,
								notifiId, i,PendingIntent.FLAG_CANCEL_CURRENT);
						n.contentIntent = pi;
						n.flags |= Notification.FLAG_AUTO_CANCEL;
						// Posted under notifiId minus 1000 so it does not reuse the cancelled
						// progress id; for example, ad 1234 shows its completion under 234.
						notifyManager.notify(notifiId-1000, n);// 直接开始显示

				} else {
					// When nothing is pending, every notification this app has shown is cancelled.
					notifyManager.cancelAll();// 取消所有已经下载了的广告
				}
			}
		LogUtil.logDebugTagged("notification","myreceiver  :onReceive  end"+System.currentTimeMillis());
		}
}

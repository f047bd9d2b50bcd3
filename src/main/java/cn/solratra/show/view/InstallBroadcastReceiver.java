/*
 * Reacts to package-install broadcasts that match the package given at construction. It launches
 * that app, credits coins when rewards are enabled and sends an event for the ad. It then
 * unregisters itself and removes the package from WallConfig.cache.
 */
package cn.solratra.show.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.solratra.base.util.StringUtil;
import cn.solratra.base.util.LogUtil;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.common.WallConfig;
import cn.solratra.show.splash.AppUtils;
import cn.solratra.show.splash.ConfigUtil;

public class InstallBroadcastReceiver extends BroadcastReceiver{

	private String packageName="";
	private AdItem adInfo;
	private boolean rewardEnabled=false;
	
	
	/**
	 * Only a non-blank package name stores the ad and enables rewards. Otherwise packageName stays
	 * "" and can never equal the non-blank name required below.
	 */
	public InstallBroadcastReceiver(String packageName, AdItem adInfo){
		if(StringUtil.isNotBlank(packageName)){
			this.packageName = packageName;
			this.adInfo = adInfo;
			this.rewardEnabled = true;
		}
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		String action = intent.getAction();
		if(action.equals(Intent.ACTION_PACKAGE_ADDED)){
			//每当安装新的应用程序，数据形如：package:<包名>
			String tmpPackageName=intent.getDataString().substring(8);
			
			// Skipping 8 characters drops the scheme prefix shown in the comment above, leaving
			// the bare package name.
			LogUtil.logDebugTagged("notif", "PACKAGE_ADDED " + tmpPackageName);
			
			if(StringUtil.isNotBlank(tmpPackageName) && packageName.equals(tmpPackageName)){
				context.startActivity(context.getPackageManager().getLaunchIntentForPackage(tmpPackageName));
				if(rewardEnabled){
					// A negative point value still pays one coin. Zero or more pays exactly that
					// amount, so 0 credits nothing but still shows the toast.
					if(this.adInfo.getPoint() < 0 ){
						ConfigUtil.addCoins(context, 1);
						Toast.makeText(context, "恭喜获得1个积分", Toast.LENGTH_LONG).show();
						
					}else{
						ConfigUtil.addCoins(context, this.adInfo.getPoint());
						Toast.makeText(context, "恭喜获得"+this.adInfo.getPoint()+"个积分", Toast.LENGTH_LONG).show();
					}
					
					
				}
				
				AppUtils.sendEvent(context, adInfo.getAdId(), 3, 3);
				
				// Unregistering makes the receiver act at most once. The receiver must have been
				// registered on this same context, or this call throws.
				context.unregisterReceiver(this);
				WallConfig.cache.remove(tmpPackageName);
				
			}
			
		}
		
	}

}

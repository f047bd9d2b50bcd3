/*
 * Receives location callbacks and formats the reported fields into debug log text. Callback a()
 * also builds a place string from two fields of location.b and stores it in Constants.location,
 * then saves it in the SHARESHOW preferences under the key location. a() ends by calling
 * client.e(), while b() only logs, adding extra text when location.h() is true.
 */
package cn.solratra.show.common;

import android.content.Context;
import android.content.SharedPreferences;

import cn.solratra.base.util.LogUtil;
import cn.solratra.base.util.StringUtil;
import cn.solratra.show.splash.Constants;

public final class LocationListener implements com.baidu.location.c{
	private Context context;
	private int    callCount;
	private com.baidu.location.e client;
	
	public LocationListener(Context context, com.baidu.location.e client) {
		super();
		this.context = context;
		this.client = client;
		this.callCount = 0;
	}

	@Override
	public void a(com.baidu.location.a location) {
			// A null result is ignored, so nothing is stored or logged and client.e() is not
			// called.
			if (location == null) {
				return ;
			}
			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.a());
			sb.append("\nerror code : ");
			sb.append(location.f());
			sb.append("\nlatitude : ");
			sb.append(location.b());
			sb.append("\nlontitude : ");
			sb.append(location.c());
			sb.append("\nradius : ");
			sb.append(location.e());
			// The extra fields depend on the code read from location.f(): 61 adds two more fields,
			// and 161 adds location.b.g.
			if (location.f() == 61){
				sb.append("\nspeed : ");
				sb.append(location.d());
				sb.append("\nsatellite : ");
				sb.append(location.g());
			} else if (location.f() == 161) {
				sb.append("\naddr : ");
				//得到详细地址
				sb.append(location.b.g);
			}
			
			//保存详细城市
			Constants.location = (location.b.a+location.b.b);
			// Only a non-blank value is written to preferences, so a value saved earlier stays
			// when the new one is blank, although Constants.location is still overwritten.
			if(StringUtil.isNotBlank(Constants.location)){
				SharedPreferences.Editor editor = context.getSharedPreferences("SHARESHOW", Context.MODE_PRIVATE).edit();
				editor.putString("location", Constants.location);
				editor.commit();
			}
			
			
			LogUtil.logDebugTagged("LocSDK3", Constants.location);
			LogUtil.logDebugTagged("locSDK3", sb.toString());
			
			client.e();
		}

		@Override
		public void b(com.baidu.location.a location) {
			if (location == null) {
				return ;
			}
			StringBuffer sb = new StringBuffer(256);
			sb.append("Poi time : ");
			sb.append(location.a());
			sb.append("\nerror code : ");
			sb.append(location.f());
			sb.append("\nlatitude : ");
			sb.append(location.b());
			sb.append("\nlontitude : ");
			sb.append(location.c());
			sb.append("\nradius : ");
			sb.append(location.e());
			if (location.f() == 161){
				sb.append("\naddr : ");
				sb.append(location.b.g);
			}
			if (location.h()) {
				sb.append("\nPoi:");
				sb.append(location.i());
			}else{
				sb.append("noPoi information");
			}
			LogUtil.logDebugTagged("LocSDK3", sb.toString());
			
		}
}

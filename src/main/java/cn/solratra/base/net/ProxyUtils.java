package cn.solratra.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.Proxy;

/**
 * 代理工具类: the mobile network's APN proxy, or null where the connection goes direct.
 */
public final class ProxyUtils {

	private static Proxy proxy;

	private static boolean loaded;

	public static Proxy getProxy(Context context) {
		if (!loaded) {
			refresh(context);
		}
		return proxy;
	}

	/**
	 * Reads the proxy again, as after a change of network.
	 */
	public static void refresh(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		proxy = null;
		if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
			String host = android.net.Proxy.getDefaultHost();
			int port = android.net.Proxy.getDefaultPort();
			if (host != null && port > 0) {
				proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
			}
		}
		loaded = true;
	}
}

/*
 * Classifies the active connection for the update library from ConnectivityManager state: no
 * connection, WiFi, or a mobile APN told apart by the lowercase prefix of its extra info.
 * getApnType, getNetworkState and getProxy all derive from getNetworkType, so changing its codes
 * also changes connection state, APN type and proxy choice.
 */
package cn.solratra.update.download;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetSocketAddress;
import java.net.Proxy;

import cn.solratra.update.common.AppInfoProvider;

/**
 * 网络状态
 */
public final class NetworkUtil {

    /**
     * 网络类型: 0 无网络, 1 WIFI, 2 CMWAP, 3 其他移动网络, 4 UNIWAP/3GWAP
     */
    public static int getNetworkType(AppInfoProvider ai) {
        NetworkInfo info = ai.getConnectivityManager().getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // These are prefix tests, so an APN such as cmwap2 also yields 2. A null extra info
        // matches nothing and falls through to code 3.
        String apn = info.getExtraInfo() == null ? "" : info.getExtraInfo().toLowerCase();
        if (apn.startsWith("cmwap")) {
            return 2;
        }
        if (apn.startsWith("uniwap") || apn.startsWith("3gwap")) {
            return 4;
        }
        return 3;
    }

    /**
     * 连接类型(ConnectivityManager.TYPE_*), 无网络时为 -1
     */
    public static int getNetType(AppInfoProvider ai) {
        NetworkInfo info = ai.getConnectivityManager().getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    /**
     * 接入点类型, 同 getNetworkType
     */
    public static int getApnType(AppInfoProvider ai) {
        return getNetworkType(ai);
    }

    /**
     * 网络状态: 1 已连接, 0 未连接
     */
    public static int getNetworkState(AppInfoProvider ai) {
        return getNetworkType(ai) == 0 ? 0 : 1;
    }

    /**
     * 移动网络的接入点设了代理时返回该代理, 否则为 null
     */
    public static Proxy getProxy(AppInfoProvider ai) {
        // Only code-3 mobile networks use the system proxy; WiFi and the WAP codes 2 and 4 get
        // none.
        if (getNetworkType(ai) != 3) {
            return null;
        }
        String host = android.net.Proxy.getDefaultHost();
        int port = android.net.Proxy.getDefaultPort();
        // A blank host or a non-positive port, as reported when no proxy is configured, yields
        // null instead of an unusable address.
        if (StringUtil.isBlank(host) || port <= 0) {
            return null;
        }
        return new Proxy(Proxy.Type.HTTP, new InetSocketAddress(host, port));
    }
}

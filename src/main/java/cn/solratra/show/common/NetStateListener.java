/*
 * Callbacks for network changes: four connection kinds and one disconnect, each with its own
 * no-argument method.
 */
package cn.solratra.show.common;

public abstract interface NetStateListener{
	
	/**
	 * 连接上了wifi
	 */
	public abstract void onWifiNetConnected();
	
	/**
	 * 连接的是2G手机网络
	 */
	public abstract void on2GNetConnected();
	
	/**
	 * 连接的是3G手机网络
	 */
	public abstract void on3GNetConnected();
	
	/**
	 * 连接的是4G手机网络
	 */
	public abstract void on4GNetConnected();
	
	/**
	 * 网络断开
	 */
	public abstract void onNetDisconnected();
}

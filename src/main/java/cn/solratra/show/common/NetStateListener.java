package cn.solratra.show.common;

public abstract interface NetStateListener{
	
	/**
	 * 已经连上网络了，连接的是什么网络暂且不知道
	 */
	public abstract void onConnected();
	/**
	 * 网络断开
	 */
	public abstract void onDisconnected();
	
	/**
	 * 连接上了wifi
	 */
	public abstract void onWifiConnected();
	
	/**
	 * 连接的是手机网络
	 */
	public abstract void onMobileConnected();
	
	/**
	 * 网络状态发生变化
	 */
	public abstract void onNetworkChanged();
}

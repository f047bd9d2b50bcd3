/*
 * Callbacks that ConfigLoadTask calls from its background thread: onStart first, then onFinish,
 * which can arrive more than once in a pass.
 */
package cn.solratra.show.common;

import cn.solratra.show.ad.AdItem;

public interface ViewListener {

	/**
	 * @param item
	 */
	public void onItemUpdated(AdItem item);

	/**
	 * 获取服务器配置并读取本地缓存后调用
	 */
	public void onStart();

	/**
	 * 在onStart之后调用
	 */
	public void onFinish();
}

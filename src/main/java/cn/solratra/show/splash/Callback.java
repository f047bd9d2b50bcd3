/*
 * Single no-argument hook that callers supply and later invoke.
 */
package cn.solratra.show.splash;

/**
 * 兑换成功(或已解锁)后执行的回调
 */
public interface Callback {
	void execute();
}

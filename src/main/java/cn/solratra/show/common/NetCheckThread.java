/*
 * Runs a one-time check for a MyReceiver. If the network is connected, a changed network type is
 * stored in lastFlag and passed to dispatchNetState. If not, it calls handleDisconnected and
 * starts a NetworkPollRunnable thread to poll for the connection.
 */
package cn.solratra.show.common;

import cn.solratra.base.BaseApplication;
import cn.solratra.show.splash.ChannelUtil;

/* 检测是否为有效连接的线程
 */
final class NetCheckThread extends Thread {
    NetCheckThread(MyReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
        if (ChannelUtil.isNetworkConnected(this.receiver.context)) {
        	int curFlag = ChannelUtil.getNetworkType((BaseApplication)this.receiver.context.getApplicationContext());
        	// An unchanged type dispatches nothing, so repeated broadcasts do not repeat
        	// callbacks.
        	if(this.receiver.lastFlag != curFlag){
	        	this.receiver.lastFlag = curFlag;
	        	this.receiver.dispatchNetState(curFlag);
        	}
        }else{
    		this.receiver.handleDisconnected();
            //未连接时启动轮询线程检测网络状态
    		this.receiver.networkThread = new Thread(new NetworkPollRunnable(this));
    		this.receiver.networkThread.start();
        }
      }
      final MyReceiver receiver;
}

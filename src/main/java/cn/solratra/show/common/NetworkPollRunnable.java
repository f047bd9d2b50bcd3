/*
 * Polls every 900 ms while the receiver's busy flag is true. Each time the network is connected,
 * it dispatches the current type and calls dispose() on the receiver.
 */
package cn.solratra.show.common;

import cn.solratra.base.BaseApplication;
import cn.solratra.base.util.LogUtil;
import cn.solratra.show.splash.ChannelUtil;

/*轮询网络状态*/
final class NetworkPollRunnable
  implements Runnable
{
  final NetCheckThread owner;

  NetworkPollRunnable(NetCheckThread owner)
  {
    this.owner = owner;
  }

  @Override
  public final void run() {
	try {
		int curFlag = 0;
		// The loop ends only when busy turns false or the thread is interrupted; an interrupt is
		// printed and ends the polling.
		while(this.owner.receiver.busy)
		{
		  Thread.sleep(900);
		  LogUtil.logDebugTagged("sssss", "MyReciever     check net state");
		  if (ChannelUtil.isNetworkConnected(this.owner.receiver.context)) {
		  curFlag = ChannelUtil.getNetworkType((BaseApplication)this.owner.receiver.context.getApplicationContext());
		  this.owner.receiver.dispatchNetState(curFlag);
		  this.owner.receiver.dispose();
		  }
		}
	} catch (InterruptedException e) {
		e.printStackTrace();
	}
  }
}

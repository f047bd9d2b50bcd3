/*
 * Runnable that SplashActivity posts after its delay. When it runs, it passes the activity, the
 * same handler and MainActivity as the target to CanShowFilter.startSplashThread.
 */
package cn.solratra.toolbox.gesturecall;

import android.os.Handler;

import cn.solratra.show.splash.CanShowFilter;

final class DelayedMainLauncher implements Runnable {

	final SplashActivity activity;

	private final Handler handler;

	DelayedMainLauncher(SplashActivity activity, Handler handler) {

		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public final void run() {

		CanShowFilter.startSplashThread(activity, handler, MainActivity.class,
				"来电手势感应为您精心推荐");
	}
}

/*
 * Listener that SplashActivity passes to ShowViewManager. Its start, finish and item-update
 * callbacks are all empty, so those events have no effect.
 */
package cn.solratra.toolbox.gesturecall;

import cn.solratra.show.ad.AdItem;
import cn.solratra.show.common.ViewListener;

final class SplashAdListener implements ViewListener {

	final SplashActivity activity;

	SplashAdListener(SplashActivity activity) {

		this.activity = activity;
	}

	@Override
	public final void onStart() {

	}

	@Override
	public final void onFinish() {

	}

	@Override
	public final void onItemUpdated(AdItem ad) {

	}
}

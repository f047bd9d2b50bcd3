/*
 * Splash screen shown first. It sets up the application context and the show view manager, then
 * after three seconds posts DelayedMainLauncher, which hands MainActivity to
 * CanShowFilter.startSplashThread. It also reports pause and resume to MobclickAgent.
 */
package cn.solratra.toolbox.gesturecall;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;

import cn.solratra.base.ApplicationAppContext;
import cn.solratra.base.util.LogUtil;
import cn.solratra.show.common.ShowViewManager;
import cn.solratra.update.common.UpdateLogger;

import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends Activity {

	private ApplicationAppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		LogUtil.setEnabled(false);
		UpdateLogger.setEnabled(false);
		// The application object must be an ApplicationAppContext, or this cast throws
		// ClassCastException.
		appContext = (ApplicationAppContext) getApplicationContext();
		appContext.init();

		ShowViewManager.getInstance().init(SplashActivity.this, new SplashAdListener(
				SplashActivity.this));

		// The same handler is passed into the runnable so startSplashThread can use it; the delay
		// is 3000 ms.
		final Handler handler = new Handler();
		handler.postDelayed(new DelayedMainLauncher(SplashActivity.this,
				handler), 3000L);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}

/*
 * Main settings screen for gesture call answering, with three tabs and a set of toggles. onCreate
 * loads the induce, shake and speaker flags from SettingsStore, builds the tabs and banner, then
 * calls refreshSettingState to draw them. Each click in onSettingItemClick flips a flag, saves it
 * and redraws; turning induce or shake on clears the other, so at most one of them is ever
 * switched on by a click. The banner is registered with ShowViewManager in onCreate and removed in
 * onDestroy, and paused and resumed in onStop and onResume. Tab icon animations start on window
 * focus and stop in onPause.
 */
package cn.solratra.toolbox.gesturecall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.solratra.show.common.ShowViewManager;
import cn.solratra.show.splash.CanShowFilter;
import cn.solratra.show.ad.CoinGate;
import cn.solratra.show.view.ShowView;
import cn.solratra.update.common.UpdateController;

import com.umeng.analytics.MobclickAgent;
import com.umeng.api.sns.UMSnsService;
import com.umeng.fb.FeedbackAgent;

public class MainActivity extends Activity {
	private RefreshHandler handler;
	/**
	 * These three flags mirror stored settings: they are loaded in onCreate, flipped in
	 * onSettingItemClick, and read only by refreshSettingState to pick drawables.
	 */
	private boolean answerAll = false;
	private boolean shakeAnswer = false;
	private boolean speakerPhone = false;
	private Button helpButton;
	private TextView statusText;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private TabHost.OnTabChangeListener tabChangeListener = new TabChangeListener(this);
	private View speakerView;
	private ImageButton answerAllButton;
	private ImageButton shakeButton;
	private ImageView leftIcon;
	private ImageView rightIcon;
	private AnimationDrawable leftAnimation;
	private AnimationDrawable rightAnimation;
	private ShowView showView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// The same handler goes to SettingsDialog and to CanShowFilter.onExit.
		handler = new RefreshHandler(this);
		answerAll = SettingsStore.isInduceMode(this);
		shakeAnswer = SettingsStore.isShakeMode(this);
		speakerPhone = SettingsStore.isSpeakerPhoneOn(this);

		leftIcon = (ImageView) findViewById(R.id.imgTab1);
		// The cast needs the layout to give this icon an AnimationDrawable background; any other
		// drawable throws ClassCastException.
		leftAnimation = (AnimationDrawable) leftIcon.getBackground();
		rightIcon = (ImageView) findViewById(R.id.imgTab2);
		rightAnimation = (AnimationDrawable) rightIcon.getBackground();
		helpButton = (Button) findViewById(R.id.help);
		helpButton.setOnClickListener(new HelpClickListener(this));
		tabHost = (TabHost) findViewById(R.id.tabHost);
		// A TabHost found by id must have setup() called before addTab, or adding a tab fails.
		tabHost.setup();
		tabWidget = tabHost.getTabWidget();

		// Tags become "1", "2" and "3" through String.valueOf(id), and each tab's content is an
		// existing view in the layout.
		addTab("隔空接听", 1,
				R.id.tab1);
		addTab("摇晃接听", 2,
				R.id.tab2);
		addTab("高级设置", 3,
				R.id.tab3);

		tabHost.setOnTabChangedListener(tabChangeListener);

		statusText = (TextView) findViewById(R.id.selModeText);
		answerAllButton = (ImageButton) findViewById(R.id.induceModeBtn);
		shakeButton = (ImageButton) findViewById(R.id.shakeModeBtn);
		speakerView = findViewById(R.id.loudspeaker);

		showView = (ShowView) findViewById(R.id.banner);
		// 设置默认推广:金币
		showView.setWallInfo(new CoinGate(
				"免费获取金币"));
		// 注册到ShowViewManager
		ShowViewManager.getInstance().addListener(showView);

		// This must run after all the findViewById calls, because refreshSettingState dereferences
		// statusText and all three toggle views.
		refreshSettingState();

		CanShowFilter.init(this);
	}

	public void onSettingItemClick(View settingItem) {
		switch (settingItem.getId()) {
		case R.id.induceModeBtn:
			// Shake is cleared only when induce is being turned on. For example, with
			// answerAll=false and shakeAnswer=true, both flags end as answerAll=true and
			// shakeAnswer=false. Turning induce off leaves shake unchanged.
			if (!answerAll) {
				// 关闭shake
				shakeAnswer = false;
				SettingsStore.setShakeMode(this, shakeAnswer);
			}
			answerAll = !answerAll;
			SettingsStore.setInduceMode(this, answerAll);
			refreshSettingState();
			break;
		case R.id.selMode:
			// show dialog
			new SettingsDialog().show(this, handler);
			break;
		case R.id.shakeModeBtn:
			// This mirrors the induce case: turning shake on clears induce first, and turning
			// shake off leaves induce alone.
			if (!shakeAnswer) {
				// 关闭answerAll
				answerAll = false;
				SettingsStore.setInduceMode(this, answerAll);
			}
			shakeAnswer = !shakeAnswer;
			SettingsStore.setShakeMode(this, shakeAnswer);
			refreshSettingState();
			break;
		case R.id.loudspeakerText:
			speakerPhone = !speakerPhone;
			// The speaker flag is written here under key "speaker_phone_on" in the "setting"
			// preferences file, not through SettingsStore. commit() writes synchronously.
			SharedPreferences s = getSharedPreferences("setting",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = s.edit();
			editor.putBoolean("speaker_phone_on", speakerPhone);
			editor.commit();
			refreshSettingState();

			break;

		case R.id.good:
			// With no store app to handle the market URI, startActivity throws. The catch only
			// logs that, so the click does nothing.
			try {
				Intent it = new Intent(Intent.ACTION_VIEW);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				it.setData(Uri.parse("market://details?id=" + getPackageName()));
				startActivity(it);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.feedback:
			new FeedbackAgent(this).startFeedbackActivity();
			break;
		case R.id.update:
			UpdateController.getInstance().checkUpdate(this, false);
			break;
		case R.id.share:
			UMSnsService
					.shareToSina(
							this,
							"手势感应,隔空接电话不再是三星S4专属,安装这款'来电手势感应'软件,我的手机也拥有这种高端大气上档次的功能.快下载'来电手势感应'试试吧:"
									+ "\nhttp://share.example/entry/jump.jsp?from=10",
							null);
			break;
		}

	}

	void refreshSettingState() {
		// Only modes 2 and 3 change the status label; for any other value the text stays as it
		// was.
		switch (SettingsStore.getMode(this)) {
		case 2:
			statusText.setText("[接听所有来电]");

			break;
		case 3:
			statusText.setText("[拒绝所有来电]");
			break;

		}

		if (answerAll) {
			answerAllButton.setBackgroundResource(R.drawable.toggle_on);
		} else {
			answerAllButton.setBackgroundResource(R.drawable.toggle_off);
		}

		if (shakeAnswer) {
			shakeButton.setBackgroundResource(R.drawable.toggle_on);
		} else {
			shakeButton.setBackgroundResource(R.drawable.toggle_off);
		}

		if (speakerPhone) {
			speakerView.setBackgroundResource(R.drawable.voice_toggle_on);
		} else {
			speakerView.setBackgroundResource(R.drawable.voice_toggle_off);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key is consumed, so the default finish does not run here; leaving the
			// screen is left to CanShowFilter.onExit.
			CanShowFilter.onExit(this, handler, MainActivity.class, "来电手势感应为您精心推荐");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// These animations are started again in onWindowFocusChanged once the window regains
		// focus.
		leftAnimation.stop();
		rightAnimation.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		if (showView != null) {
			showView.setPaused(false);
		}
	}

	/**
	 * 增加一个tab页
	 * 
	 * @param tabText 字符串
	 */
	private void addTab(String tabText, int id, int fragmentId) {
		// The indicator is inflated with a null parent and then handed to the TabSpec, which
		// places it in the tab widget.
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.tab_indicator, null);

		TextView textView = (TextView) v.findViewById(R.id.tab_text);
		textView.setText(tabText);

		TabHost.TabSpec ts = tabHost.newTabSpec(String.valueOf(id)).setIndicator(v)
				.setContent(fragmentId);

		tabHost.addTab(ts);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (showView != null) {
			showView.setPaused(true);
		}
	}

	@Override
	protected void onDestroy() {
		// This undoes the addListener from onCreate before the activity is torn down.
		ShowViewManager.getInstance().removeListener(showView);
		super.onDestroy();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// AnimationDrawable.start() has no visible effect before the window is attached, so it
		// runs here instead of in onCreate. The isRunning check avoids restarting on every focus
		// change.
		if (null != leftAnimation && !leftAnimation.isRunning()) {
			leftAnimation.start();
		}
		if (null != rightAnimation && !rightAnimation.isRunning()) {
			rightAnimation.start();
		}
		// This runs on every focus change, including loss of focus, with true, while the update
		// button passes false.
		UpdateController.getInstance().checkUpdate(this, true);
	}

}

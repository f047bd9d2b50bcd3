/*
 * Shows a full-screen promotional image, with optional audio, either on the way into the host app
 * or when the user exits it. onCreate reads the launch extras (exit mode, game flag, orientation,
 * title, target class), picks one of three bottom bars from the scene model, and loads the image
 * from assets or the ad's download folder. Leaving goes through launchTarget, which posts a
 * DelayedLaunchTask, or through the exit path that finishes every activity and may end the
 * process. The static ad data must be set before launch, because onCreate reads it directly.
 */
package cn.solratra.show.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.solratra.base.ApplicationAppContext;
import cn.solratra.base.util.LogUtil;
import cn.solratra.show.ad.AdGroup;
import cn.solratra.show.ad.AdItem;
import cn.solratra.show.ad.ShowViewConfig;
import cn.solratra.show.common.ShowViewManager;
import cn.solratra.show.common.SplashResIds;
import cn.solratra.show.splash.AppUtils;
import cn.solratra.show.splash.ConfigUtil;
import cn.solratra.show.splash.FileUtils;

import java.io.File;
import java.io.IOException;

public class StartupDaActivity extends Activity implements View.OnClickListener, android.widget.CompoundButton.OnCheckedChangeListener {
	private ApplicationAppContext appContext;
	private SplashResIds resIds;
	private boolean landscape;
	private String title;
	private MediaPlayer mediaPlayer;
	/**
	 * True only when the EXITAPP extra holds the string EXITAPP; it switches labels and routes
	 * buttons from launching the target to exiting.
	 */
	boolean isExit;
	/**
	 * Milliseconds before timeoutTask runs, derived in onCreate from the configured seconds.
	 */
	private int sceneTime;
	/**
	 * From the ISALLEXIT extra; when true the exit paths also call killAppProcess.
	 */
	private boolean exitAll;
	/**
	 * Activity class taken from the MAC extra, opened whenever the screen is left without exiting.
	 */
	Class targetClass;
	private boolean isGame;

	private RelativeLayout bottomLayout;
	private RelativeLayout type1Layout;
	private RelativeLayout type2Layout;
	private RelativeLayout type3Layout;
	private View exitView;
	private View recommendView;
	private View recommendGoView;
	private View exitRecommendView;
	private View closeView;

	private DisplayMetrics metrics;
	private Bitmap bitmap;
	/**
	 * Static, so they keep the display size measured by the latest onCreate.
	 */
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * Static ad data shared by every instance; setSceneInfo and setAppInfo must run before the
	 * activity starts, since onCreate and the click handlers use these directly.
	 */
	private static AdGroup sceneInfo;
	private static AdItem appInfo;
	private static String message = "";
	private static boolean useCachedImage;
	private Handler handler;
	private Button closeButton;

	private Button startButton;

	private CheckBox installCheckBox;

	private Button launchButton;

	private Button freeInstallButton;

	private Button recommendButton;

	private Button actionButton;

	private CheckBox shareSceneCheckBox;

	private Button exitAppButton;

	private Button cancelButton;

	private Button leftButton;

	private Button middleButton;

	private Button rightButton;

	private ImageView imageView;

	/**
	 * Posted in onCreate with postDelayed; the exit buttons remove it from the handler so it
	 * cannot fire after the user has chosen.
	 */
	StartupDaCheckTask timeoutTask;

	/**
	 * Set to true by DelayedLaunchTask just before it starts the target.
	 */
	protected boolean launched = false;
	private ShowViewConfig sceneConfig;

	/**
	 * Builds the type-1 bottom bar, used for scene model 1 and for any unknown model. It relies on
	 * launchButton and installCheckBox, which onCreate looks up just before its switch, so calling
	 * it earlier would use null fields.
	 */
	private void setupLayout() {

		type1Layout.setVisibility(View.VISIBLE);
		// Landscape exit mode gets its own strip with exit button, checkbox and cancel button
		// instead of the launch button and install checkbox.
		if (isExit && landscape) {
			exitView = (findViewById(resIds.getBottomExit1()));
			exitView.setVisibility(View.VISIBLE);
			exitAppButton = (Button) findViewById(resIds.getType1LeftExit());
			shareSceneCheckBox = (CheckBox) findViewById(resIds.getType1MiddleExit());
			cancelButton = (Button) findViewById(resIds.getType1RightExit());
			exitAppButton.setOnClickListener(this);
			// Both checkboxes start from the stored install choice; changes go to
			// onCheckedChanged.
			shareSceneCheckBox.setChecked(ConfigUtil.isInstallChecked(this));
			shareSceneCheckBox.setOnCheckedChangeListener(this);
			cancelButton.setOnClickListener(this);
			if (isGame)
				exitAppButton.setText("退出游戏");
			else
				exitAppButton.setText("退出应用");

		} else {
			// In landscape the go strip is shown as well; the launch button and checkbox are wired
			// in both orientations.
			if (landscape) {
				exitRecommendView = (findViewById(resIds.getBottomGo1()));
				exitRecommendView.setVisibility(View.VISIBLE);
			}
			if (isExit) {
				launchButton.setText(isGame ? "退出游戏" : "退出应用");
				installCheckBox.setText("退出时免费安装");
			} else {
				if (isGame)
					launchButton.setText("启动游戏");
				else
					launchButton.setText("启动应用");
			}
			launchButton.setOnClickListener(this);
			installCheckBox.setChecked(ConfigUtil.isInstallChecked(this));
			installCheckBox.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * Static setters; the values persist across instances until set again.
	 */
	public static void setSceneInfo(AdGroup ad) {
		StartupDaActivity.sceneInfo = ad;
	}

	public static void setAppInfo(AdItem mInfo) {
		StartupDaActivity.appInfo = mInfo;
	}

	/**
	 * Posts rather than starts directly, so the switch runs after the current callback (for
	 * example onCreate) returns; each call posts one more task, which is why callers make the
	 * tapped view unclickable.
	 */
	void launchTarget(final Class cls) {
		handler.post(new DelayedLaunchTask(this, cls));
	}

	public static void setUseCachedImage(boolean useCachedImage) {
		StartupDaActivity.useCachedImage = useCachedImage;
	}

	/**
	 * Exit mode cancels the timeout, ends the show view, finishes every activity and this one, and
	 * ends the process only when exitAll is set; otherwise it just leaves to targetClass.
	 */
	final void finishAndExit() {
		if (isExit) {
			handler.removeCallbacks(timeoutTask);
			ShowViewManager.getInstance().endShowView();
			cn.solratra.base.util.AppUtils.finishAllActivities();

			finish();
			if (exitAll) {
				killAppProcess();
			}
		} else {
			launchTarget(targetClass);

		}
	}

	/**
	 * Kills this app's process, asks ActivityManager to kill background processes of the same name
	 * ("activity" is the ACTIVITY_SERVICE key), then calls the base exit helper.
	 */
	private void killAppProcess() {
		android.os.Process.killProcess(android.os.Process.myPid());
		ActivityManager activityMgr = (ActivityManager) this.getSystemService("activity");
		activityMgr.killBackgroundProcesses(this.getApplicationInfo().processName);
		cn.solratra.base.util.AppUtils.exitApp();
	}

	/**
	 * In exit mode the ad click is handled at once; otherwise only a pending-install flag and the
	 * app and scene as JSON are saved through ConfigUtil.
	 */
	private void handleInstallClick() {
		if (isExit) {
			AppUtils.handleAdClick(this, sceneInfo, appInfo);
		} else {
			ConfigUtil.setPendingInstall(this, true);
			ConfigUtil.savePendingApp(this, appInfo.toJson());
			ConfigUtil.savePendingScene(this, sceneInfo.toJson());
		}
	}

	/**
	 * Confirmation used by the close button in landscape exit mode; the positive button is
	 * labelled exit-game or exit-app from isGame, and both listeners receive this activity.
	 */
	final void showCloseDialog() {
		AlertDialog ad = new AlertDialog.Builder(this).create();
		ad.setTitle("关闭推荐温馨提示");
		String exitAppMsg = "退出应用";
		if (!isGame) {
			exitAppMsg = "退出应用";

		} else {
			exitAppMsg = "退出游戏";

		}
		ad.setMessage("请问是否关闭推荐并" + exitAppMsg + "?");
		ad.setButton(exitAppMsg, new StartupDaConfirmListener(this));
		ad.setButton2("取消", new StartupDaDismissListener(this));

		ad.show();
	}

	/**
	 * Shared by both checkboxes: each change is stored under SHARESCENE in the private SHARESHOW
	 * preferences, and commit writes synchronously.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		SharedPreferences settings = getSharedPreferences("SHARESHOW", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("SHARESCENE", isChecked);
		editor.commit();
	}

	/**
	 * Dispatches on view ids from SplashResIds; a view that leaves through launchTarget is made
	 * unclickable so a second tap cannot post another launch.
	 */
	@Override
	public void onClick(View view) {
		// Close asks for confirmation only in landscape exit mode; anywhere else it leaves
		// straight to the target.
		if (view.getId() == resIds.getCloseBtn()) {
			if (isExit && landscape) {
				showCloseDialog();
			} else {
				launchTarget(targetClass);
				view.setClickable(false);
			}
		} else if (view.getId() == resIds.getCancle()) {
			launchTarget(targetClass);
			view.setClickable(false);
		} else if (view.getId() == resIds.getType1Right()) {
			if (ConfigUtil.isInstallChecked(this)) {
				handleInstallClick();
			}
			finishAndExit();
			view.setClickable(false);
		} else if (view.getId() == resIds.getType1LeftExit()) {
			if (ConfigUtil.isInstallChecked(this)) {
				AppUtils.handleAdClick(this, sceneInfo, appInfo);
			}
			handler.removeCallbacks(timeoutTask);

			finish();
			cn.solratra.base.util.AppUtils.finishAllActivities();
			ShowViewManager.getInstance().endShowView();
			if (exitAll) {
				killAppProcess();
			}
		} else if (view.getId() == resIds.getType1RightExit()) {
			handler.removeCallbacks(timeoutTask);

			launchTarget(targetClass);
			view.setClickable(false);
		} else if (view.getId() == resIds.getType2Right()) {
			handleInstallClick();
			finishAndExit();
			view.setClickable(false);
		} else if (view.getId() == resIds.getType2LeftExit()) {
			handler.removeCallbacks(timeoutTask);

			finish();
			cn.solratra.base.util.AppUtils.finishAllActivities();
			ShowViewManager.getInstance().endShowView();
			if (exitAll) {
				killAppProcess();
			}
		} else if (view.getId() == resIds.getType2MiddleExit()) {
			AppUtils.handleAdClick(this, sceneInfo, appInfo);
		} else if (view.getId() == resIds.getType2RightExit()) {
			handler.removeCallbacks(timeoutTask);

			launchTarget(targetClass);
			view.setClickable(false);
		} else if (view.getId() == resIds.getType3Left()) {
			System.out.println("type3_left");
			handleInstallClick();
			finishAndExit();
			view.setClickable(false);
		} else if (view.getId() == resIds.getType3Right()) {
			if (isExit) {
				handler.removeCallbacks(timeoutTask);
			}
			finishAndExit();
			view.setClickable(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		sceneConfig = ShowViewConfig.getInstance();

		appContext = (ApplicationAppContext) getApplicationContext();
		// The app context and the resource-id table are initialized here because every
		// findViewById below goes through resIds.
		appContext.init();

		this.resIds = SplashResIds.getInstance();
		this.resIds.init(appContext);

		handler = new Handler();
		// appInfo is dereferenced here, so the activity cannot start before setAppInfo.
		System.out.println("id = " + appInfo.getAdId());

		// The launching intent must carry extras, as each lookup calls getExtras without a check.
		String exit = (String) this.getIntent().getExtras().get("EXITAPP");
		System.out.println("exit = " + exit);
		if (exit != null && !exit.equals("") && exit.equals("EXITAPP")) {
			isExit = true;
		}
		exitAll = this.getIntent().getExtras().getBoolean("ISALLEXIT");
		System.out.println("isAllExit = " + exitAll);
		isGame = this.getIntent().getExtras().getBoolean("ISGAME");
		System.out.println("isGame = " + isGame);
		// CHANGE picks orientation and layout: 1 is the portrait splash layout, 2 the landscape
		// startda layout. It must be present because it is unboxed, and any other value sets no
		// layout and leaves landscape false.
		Integer change = (Integer) this.getIntent().getExtras().get("CHANGE");
		if (change == 1) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(resIds.getSplashLayout());
			landscape = false;
		} else if (change == 2) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setContentView(resIds.getStartdaLayout());
			landscape = true;
		}
		// A missing or empty TITLE falls back to a fixed default heading.
		this.title = (String) this.getIntent().getExtras().get("TITLE");
		if (title == null || title.equals("")) {
			title = "为您推荐";
		}
		System.out.println("isExit = " + isExit);
		targetClass = (Class) this.getIntent().getExtras().get("MAC");
		WindowManager wm4 = this.getWindowManager();
		screenWidth = wm4.getDefaultDisplay().getWidth();
		screenHeight = wm4.getDefaultDisplay().getHeight();

		LogUtil.logDebugTagged("test", new StringBuilder(String.valueOf(screenWidth)).append(" ")
				.append(screenHeight).toString());
		// getVideoSwitch gives seconds. 0 means a default of 5000 ms with no timeout in exit mode;
		// any other value is scaled and posted in both modes, e.g. 4 becomes 4000 ms.
		sceneTime = ShowViewConfig.getInstance().getVideoSwitch();

		System.out.println("sceneTime = " + sceneTime);
		if (sceneTime == 0) {
			sceneTime = 5000;
			if (!isExit) {
				timeoutTask = new StartupDaCheckTask(this);
				handler.postDelayed(timeoutTask, sceneTime);
			}
		} else {
			sceneTime = sceneTime * 1000;
			timeoutTask = new StartupDaCheckTask(this);
			handler.postDelayed(timeoutTask, sceneTime);
		}
		// The close button is wired in both orientations; in portrait, exit mode shows it and
		// hides the start button and logo, launch mode does the reverse.
		closeButton = (Button) this.findViewById(resIds.getCloseBtn());
		closeButton.setOnClickListener(this);

		if (landscape) {

		} else {
			startButton = (Button) this.findViewById(resIds.getCancle());
			startButton.setOnClickListener(this);
			closeView = (this.findViewById(resIds.getStartupLogo()));
			if (isExit) {
				closeButton.setVisibility(View.VISIBLE);
				startButton.setVisibility(View.GONE);
				closeView.setVisibility(View.GONE);
			} else {
				closeButton.setVisibility(View.GONE);
				startButton.setVisibility(View.VISIBLE);
				closeView.setVisibility(View.VISIBLE);
			}
		}
		bottomLayout = (RelativeLayout) this.findViewById(resIds.getBottom());

		type1Layout = (RelativeLayout) this.findViewById(resIds.getBottomType1());
		type2Layout = (RelativeLayout) this.findViewById(resIds.getBottomType2());
		type3Layout = (RelativeLayout) this.findViewById(resIds.getBottomType3());

		// In portrait both title views get the same text and exit mode decides which one is
		// visible.
		if (landscape) {

		} else {
			TextView titleView = (TextView) this.findViewById(resIds.getTitleText());
			titleView.setText(title);

			TextView titleView2 = (TextView) this.findViewById(resIds.getTitleText2());
			titleView2.setText(title);
			if (isExit) {
				titleView2.setVisibility(View.VISIBLE);
				titleView.setVisibility(View.GONE);
			} else {
				titleView2.setVisibility(View.GONE);
				titleView.setVisibility(View.VISIBLE);
			}
		}

		// These lookups must precede the switch, since setupLayout and the cases set text and
		// listeners on them.
		installCheckBox = (CheckBox) this.findViewById(resIds.getType1Left());
		launchButton = (Button) this.findViewById(resIds.getType1Right());
		freeInstallButton = (Button) this.findViewById(resIds.getType2Right());

		recommendButton = (Button) this.findViewById(resIds.getType3Left());
		actionButton = (Button) this.findViewById(resIds.getType3Right());

		// Scene model chooses the bar: 2 is the free-install button with the app title appended, 3
		// the recommend bar or the three-button exit bar in landscape exit mode, 1 and anything
		// else go to setupLayout.
		int type = sceneConfig.getSceneModel();
		System.out.println("type = " + type);
		switch (type) {
			case 1: {
				setupLayout();
				break;
			}
			case 2: {

				type2Layout.setVisibility(View.VISIBLE);
				if (isExit) {
					if (isGame)
						freeInstallButton.setText("退出游戏并免费安装" + appInfo.getTitle());
					else
						freeInstallButton.setText("退出应用并免费安装" + appInfo.getTitle());
				} else {
					if (isGame)
						freeInstallButton.setText("启动游戏并免费安装" + appInfo.getTitle());
					else
						freeInstallButton.setText("启动应用并免费安装" + appInfo.getTitle());
				}
				freeInstallButton.setOnClickListener(this);
				break;
			}
			case 3: {
				if (isExit && landscape) {
					type2Layout.setVisibility(View.VISIBLE);
					recommendGoView = (findViewById(resIds.getBottomGo2()));
					recommendView = (findViewById(resIds.getBottomExit2()));
					recommendGoView.setVisibility(View.GONE);
					recommendView.setVisibility(View.VISIBLE);
					leftButton = (Button) findViewById(resIds.getType2LeftExit());
					middleButton = (Button) findViewById(resIds
							.getType2MiddleExit());
					rightButton = (Button) findViewById(resIds
							.getType2RightExit());
					leftButton.setOnClickListener(this);
					middleButton.setOnClickListener(this);
					rightButton.setOnClickListener(this);
				} else {
					type3Layout
							.setVisibility(View.VISIBLE);
					recommendButton.setText("免费安装推荐应用");
					if (isExit) {
						if (isGame)
							actionButton.setText("退出游戏");
						else
							actionButton.setText("退出应用");
					} else {
						if (isGame)
							actionButton.setText("启动游戏");
						else
							actionButton.setText("启动应用");
					}

				}
				// The type-3 buttons get listeners in both branches of case 3.
				recommendButton.setOnClickListener(this);
				actionButton.setOnClickListener(this);
				break;

			}
			default: {
				setupLayout();
				break;
			}
		}

		metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		System.out.println("dm w = " + metrics.widthPixels);
		imageView = (ImageView) this.findViewById(resIds.getBill());
		imageView.setAdjustViewBounds(true);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		String id = appInfo.getAdId();
		File file = null;
		File mp = null;
		bitmap = null;
		// Cached images come from assets keyed by ad id and horImg or verImg; otherwise the image
		// and audio.mp3 are searched in the ad's download folder. mp stays null on the cached
		// path, so cached mode never plays audio.
		if (useCachedImage) {
			if (landscape)
				bitmap = FileUtils.loadAssetBitmap(this, appInfo.getAdId(), "horImg");
			else
				bitmap = FileUtils.loadAssetBitmap(this, appInfo.getAdId(), "verImg");
		} else {
			file = FileUtils.findImageFile(landscape, FileUtils.getDownloadDir(this, id));
			mp = FileUtils.getDownloadDir(this, id);
			mp = new File(mp, "audio.mp3");
			if (!mp.exists()) {
				mp = null;
			}
			if (file != null) {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		}
		System.out.println("showImg = " + file);
		// With no image there is nothing to show: exit mode closes every activity, launch mode
		// goes straight to the target.
		if (bitmap == null) {
			if (isExit) {
				finish();
				cn.solratra.base.util.AppUtils.finishAllActivities();
			} else {
				launchTarget(targetClass);
			}
		} else {
			System.out.println("bitMap");
			imageView.setImageBitmap(bitmap);
			// Audio plays only when the ad's audio switch is 1 and the file exists; prepare is
			// synchronous, and on any listed exception the trace is printed and the image stays up
			// without sound.
			if (appInfo.getAudioSwitch() == 1 && mp != null) {
				mediaPlayer = new MediaPlayer();
				try {
					mediaPlayer.setDataSource(mp.getPath());
					mediaPlayer.prepare();
					mediaPlayer.start();
					mediaPlayer.setOnCompletionListener(new StartupCompletionListener(this));
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalStateException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		sceneConfig.getSceneModel();

	}

	@Override
	protected void onDestroy() {
		// The player and bitmap are owned by this activity, so they are released here; the
		// recycled bitmap must not be drawn afterwards.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		if (bitmap != null) {
			bitmap.recycle();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed, so the screen can only be left through its buttons or the timeout
		// task.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

}

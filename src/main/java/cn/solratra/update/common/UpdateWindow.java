/*
 * Full-screen popup that offers an update, then runs and shows the APK download. The constructor
 * fills the offer layout from UpdateConfig, and button tags route clicks to startDownload,
 * dismissal or process exit. startDownload derives the file name and save path and checks that the
 * target stays under external storage. It then either installs an already downloaded APK of the
 * right version, or posts a waiting notification, starts one static DownloadThread, logs the row
 * and swaps in a progress layout. The static instance, windowContext, notifId and handler are
 * shared with UpdateHandler, which drives the notification and progress from the download's
 * messages.
 */
package cn.solratra.update.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

import cn.solratra.update.config.UpdateConfig;
import cn.solratra.update.download.ApkParser;
import cn.solratra.update.download.StringUtil;
import cn.solratra.update.download.UpdateResourceIds;

public final class UpdateWindow extends PopupWindow implements View.OnClickListener,
		UpdateCallback {
	private UpdateConfig config;
	/**
	 * Set by each constructor call; UpdateHandler reaches the window only through this field.
	 */
	public static UpdateWindow instance = null;
	private float density;
	static Context windowContext;
	/**
	 * One download at a time: a new one starts only when this thread is null or has finished.
	 */
	public static DownloadThread downloadThread;
	private static ApkDownloadRunnable downloadRunnable = null;
	/**
	 * Created when the class loads, so it binds to that thread's Looper; the class must first be
	 * used on a thread that has a Looper, normally the main one.
	 */
	public static Handler handler = new UpdateHandler();
	/**
	 * Id of the current download's notification, replaced each time startDownload posts a new one.
	 */
	static int notifId;
	private UpdateResourceIds layoutIds;
	/**
	 * When false, no views are built, and showFailedWindow and the progress updates do nothing.
	 */
	boolean showUi;
	private ProgressBar progressBar;
	private TextView progressText;

	public UpdateWindow(Context context) {
		this(context, true);
	}

	public UpdateWindow(Context context, boolean showUi) {
		super(context);
		windowContext = context;
		this.config = UpdateConfig.getInstance();
		instance = this;
		this.showUi = showUi;
		if (showUi) {
			// layoutIds is an instance field and is still null here, so resources are loaded for
			// every window built with UI.
			if (layoutIds == null) {
				layoutIds = UpdateResourceIds.getInstance();
				ContextHolder holder = ContextHolder.getInstance();
				holder.setContext(windowContext.getApplicationContext());
				holder.load();
				layoutIds.init(holder);
			}
			layoutIds = UpdateResourceIds.getInstance();
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(
					windowContext).inflate(this.layoutIds.windowLayoutId, null);
			Resources resources = windowContext.getResources();
			setAnimationStyle(android.R.style.Animation_Dialog);
			int width = resources.getDisplayMetrics().widthPixels;
			int height = resources.getDisplayMetrics().heightPixels;
			this.density = resources.getDisplayMetrics().density;
			setWidth(width);
			setHeight(height);
			setContentView(layout);
			setFocusable(true);
			setBackgroundDrawable(null);
			setOutsideTouchable(false);
			((TextView) layout.findViewById(this.layoutIds.titleTv1Id))
					.setText("发现有新版本，请升级");
			((TextView) layout.findViewById(this.layoutIds.titleTv2Id)).setText("新版本特性");
			((TextView) layout.findViewById(this.layoutIds.contentTvId)).setText(UpdateConfig
					.getInstance().getComment());
			Button updateButton = (Button) layout
					.findViewById(this.layoutIds.updateButtonId);
			// Tags drive onClick: 1 starts a download, 2 cancels, 3 sends the progress view to the
			// background, 4 retries.
			updateButton.setTag(Integer.valueOf(1));
			updateButton.setOnClickListener(this);
			updateButton.setText("升级新版本");
			Button cancelButton = (Button) layout
					.findViewById(this.layoutIds.cancelButtonId);
			cancelButton.setTag(Integer.valueOf(2));
			cancelButton.setOnClickListener(this);
			cancelButton.setText("暂不");
			// Update type 1 leaves no way to decline: cancel is hidden, and if it is reached
			// anyway it exits the process.
			if (this.config.getUpdateType() == 1) {
				cancelButton.setVisibility(View.GONE);
				updateButton.setText("马上升级为新版本");
			}
		}
	}

	public static UpdateWindow getInstance() {
		return instance;
	}

	/**
	 * Replaces the window content with the failure layout. Code 1001 keeps the layout's own texts
	 * with the failed image, 1002 sets the no-storage image and its own texts, and other codes
	 * change neither.
	 */
	final void showFailedWindow(int reason) {
		UpdateLogger.debug("update", "showFailedWindow() flagFailedReason: " + reason);
		if (showUi) {
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
					windowContext).inflate(layoutIds.failedLayoutId, null);
			RelativeLayout relativeLayout = (RelativeLayout) getContentView();
			relativeLayout.removeAllViews();
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_IN_PARENT);
			params.setMargins((int) (16.0f * this.density), 0,
					(int) (16.0f * this.density), 0);
			linearLayout.setLayoutParams(params);
			relativeLayout.addView(linearLayout);
			Button retryButton = (Button) linearLayout.findViewById(layoutIds.retryButtonId);
			retryButton.setOnClickListener(this);
			retryButton.setTag(Integer.valueOf(4));
			Button cancelButton = (Button) linearLayout.findViewById(layoutIds.cancelButtonId);
			cancelButton.setOnClickListener(this);
			cancelButton.setTag(Integer.valueOf(2));
			ImageView imageView = (ImageView) linearLayout.findViewById(layoutIds.failedImageId);
			if (reason == 1001) {
				imageView.setImageResource(layoutIds.failedDrawableId);
			} else if (reason == 1002) {
				imageView.setImageResource(layoutIds.noSdcardDrawableId);
				((TextView) linearLayout.findViewById(layoutIds.errorTitleId)).setText("您真的插入内存卡了？");
				((TextView) linearLayout.findViewById(layoutIds.errorContentId)).setText("请插入内存卡重新再试");
			}
		}
	}

	public static boolean isDownloading() {
		if (downloadThread != null)
			return downloadThread.isAlive();
		return false;
	}

	/**
	 * Canonical paths resolve .. and links. The separator is appended so that a base of
	 * /sdcard/app does not accept /sdcard/apple/x.apk. Any IOException counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public final void onReady() {
		UpdateController.release();
	}

	/**
	 * Needs progressBar and progressText, which exist only after startDownload has run with
	 * showProgress.
	 */
	public final void updateProgress(int progress) {
		this.progressBar.setProgress(progress);
		this.progressText.setText("升级已完成: " + progress + " %");
	}

	public final void startDownload(int notifId, String url, String appName,
			boolean showProgress) {
		// Calls made while a download thread is alive are ignored.
		if ((downloadThread == null) || (!downloadThread.isAlive())) {
			ContextHolder holder = ContextHolder.getInstance();
			ResourceIds resourceIds = ResourceIds.getInstance();
			resourceIds.init(holder);
			holder.load();
			// If external storage is not mounted, failure 1002 is shown and nothing starts.
			if (!Environment.getExternalStorageState().equals("mounted")) {
				showFailedWindow(1002);
			} else {
				if (StringUtil.isBlank(this.config.getFileName())) {
					// derive the file name from the download url
					String downloadUrl = this.config.getDownUrl();
					// Example: a url ending in /files/app.apk?v=2 gives app.apk; a last segment
					// without .apk, such as download.php, is replaced by a random UUID name.
					String fileName = downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1);
					int i = fileName.indexOf("?");
					if (i != -1)
						fileName = fileName.substring(0, i);
					if (!fileName.toLowerCase().endsWith(".apk"))
						fileName = UUID.randomUUID() + ".apk";
					this.config.setFileName(fileName);
				}
				// The default save folder is the last segment of the package name, so a.b.demo
				// gives demo/; update/ is used when no package name is known.
				if (StringUtil.isBlank(this.config.getSavePath())) {
					String packageName = holder.getContext().getPackageName();
					if (packageName != null) {
						int j = packageName.lastIndexOf(".");
						if (j != -1)
							this.config.setSavePath(packageName.substring(j + 1) + "/");
						else
							this.config.setSavePath(packageName + "/");
					} else {
						this.config.setSavePath("update/");
					}
				}
				File storageDir = Environment.getExternalStorageDirectory();
				File apkFile = new File(storageDir
						+ "/"
						+ this.config.getSavePath()
						+ this.config.getFileName());
				// A file name or save path containing .. could point outside external storage;
				// such targets fail with 1001.
				if (!isInsideDir(storageDir, apkFile)) {
					showFailedWindow(1001);
				} else if (apkFile.exists()
						&& ApkParser.parseApkFile(holder, apkFile.getAbsolutePath()).getVersionCode() == this.config.getVersionCode()) {
					try {
						Uri uri = Uri.fromFile(apkFile);
						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setDataAndType(uri, "application/vnd.android.package-archive");
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						windowContext.startActivity(intent);
						dismiss();
					} catch (Exception e) {
						e.printStackTrace();
						showFailedWindow(1001);
					}
				} else {
					// The waiting notification is posted first; UpdateHandler later rewrites the
					// same object as progress, failure or completion arrives.
					NotificationManager notificationManager = (NotificationManager) windowContext
							.getSystemService("notification");
					Notification notification = new Notification(
							resourceIds.getLoadingAnimId(),
							"准备下载，请稍后...", System.currentTimeMillis());
					notification.contentView = new RemoteViews(
							windowContext.getPackageName(),
							resourceIds.getDownLayoutId());
					notification.contentView.setImageViewResource(
							resourceIds.getCompleteIconId(),
							resourceIds.getCompleteIconDrawableId());
					notification.contentView.setTextViewText(
							resourceIds.getTitleTextId(), appName + " 等待中...");
					notification.contentView.setTextViewText(
							resourceIds.getProgressTextId(), "上一个任务完成后自动开始");
					notification.contentView.setImageViewResource(
							resourceIds.getStateIconId(),
							resourceIds.getWaitingDrawableId());
					Intent intent = new Intent(windowContext,
							UpdateNotifiService.class);
					// Tapping the waiting notification sends flag 102 with the id, url and app
					// name to UpdateNotifiService.
					intent.putExtra("flag", 102);
					intent.putExtra("notifId", notifId);
					intent.putExtra("downUrl", this.config.getDownUrl());
					intent.putExtra("appName", appName);
					notification.contentIntent = PendingIntent.getService(
							windowContext, notifId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.flags |= Notification.FLAG_NO_CLEAR;
					// Removes the previous download's notification before the new id takes its
					// place.
					notificationManager.cancel(UpdateWindow.notifId);
					UpdateWindow.notifId = notifId;
					notificationManager.notify(notifId, notification);
					// One runnable is kept for the class and reused by every later DownloadThread.
					if (downloadRunnable == null)
						downloadRunnable = new ApkDownloadRunnable(this);
					if ((downloadThread == null)
							|| (!downloadThread.isAlive())) {
						downloadThread = new DownloadThread(this, windowContext,
								downloadRunnable, handler, apkFile, url, appName,
								notification);
						downloadThread.start();
						// The logger is constructed so that the shared DbManager exists before the
						// static insertLog locks on it; the row is written after the thread has
						// started.
						new UpdateDataLogger(windowContext);
						UpdateDataLogger.insertLog(notifId,
								config.getDownUrl());
						// Replaces the offer content with the progress layout, whose button is
						// tagged 3.
						if (showProgress) {
							LinearLayout layout = (LinearLayout) LayoutInflater
									.from(windowContext).inflate(
											this.layoutIds.progressLayoutId, null);
							RelativeLayout contentView = (RelativeLayout) getContentView();
							contentView.removeAllViews();
							RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
							params.addRule(RelativeLayout.CENTER_IN_PARENT);
							params.setMargins(
									(int) (16.0D * this.density), 0,
									(int) (16.0D * this.density), 0);
							layout
									.setLayoutParams(params);
							contentView.addView(layout);
							Button cancelButton = (Button) layout
									.findViewById(this.layoutIds.progressButtonId);
							cancelButton
									.setOnClickListener(this);
							cancelButton.setTag(Integer.valueOf(3));
							// In update type 1 the button cannot be clicked, so the progress view
							// stays until the download ends.
							if (this.config.getUpdateType() == 1) {
								cancelButton.setText("升级过程中无法取消，请稍等。");
								cancelButton.setClickable(false);
							} else {
								cancelButton.setText("进入后台升级，稍后提示安装。");
							}
							this.progressBar = ((ProgressBar) layout
									.findViewById(this.layoutIds.progressBarId));
							this.progressBar.setMax(100);
							this.progressText = ((TextView) layout
									.findViewById(this.layoutIds.progressTextId));
							this.progressText.setText("");
						}
					}
				}
			}
		}
	}

	@Override
	public final void onClick(View view) {
		switch ((Integer) view.getTag()) {
		case 1:
			// Each click gets a new notification id, taken from the low 32 bits of the current
			// time in milliseconds.
			startDownload((int) System.currentTimeMillis(), config.getDownUrl(), config.getAppName(), true);
			break;
		case 2:
			if (config.getUpdateType() == 1) {
				// Declining a type 1 update ends the app process.
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
			} else {
				dismiss();
			}
			break;
		case 3:
			dismiss();
			break;
		case 4:
			// Retry keeps the current notifId, so the failed notification is replaced rather than
			// joined by another.
			startDownload(notifId, config.getDownUrl(), config.getAppName(), true);
			break;
		}
	}
}

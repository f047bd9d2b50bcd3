/*
 * Starts an update check from an Activity: checkUpdate may show an indeterminate progress dialog,
 * then launches UpdateInitThread. buildCheckUrl gathers app version, the two IDs, network and APN
 * type, device and subscriber IDs, OS and model, storage and root status, stored location and
 * language into a query URL kept in url. A first-run timestamp is saved on the first call and
 * reused afterwards. A silent check clears the static updateAllowed flag, so later silent checks
 * do nothing while it stays false.
 */
package cn.solratra.update.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import cn.solratra.update.download.ApkParser;
import cn.solratra.update.download.NetworkUtil;
import cn.solratra.update.download.RootChecker;

import java.net.URLEncoder;
import java.util.Date;

public final class UpdateController {
	private static UpdateController instance = null;

	/**
	 * 上下文对象
	 */
	Context context;

	/**
	 * 处理者
	 */
	Handler handler = new CheckResultHandler(this);

	/**
	 * 检查更新请求地址
	 */
	String url;

	/**
	 * 更新参数
	 */
	ContextHolder updateParams;

	private ProgressDialog progressDialog;
	/**
	 * Public static flag shared by all controllers; non-silent checks ignore it.
	 */
	public static boolean updateAllowed = true;

	private UpdateController() {
		System.out.println("updatamanager create");

	}

	public static UpdateController create() {
		return new UpdateController();
	}

	/**
	 * Lazily creates the shared controller; release clears it so the next call builds a fresh one,
	 * while create always returns a new, unshared instance.
	 */
	public static UpdateController getInstance() {
		if (instance == null) {
			instance = create();
		}
		return instance;
	}

	public static void release() {
		instance = null;
	}

	final void dismissProgress() {
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.dismiss();
		}

	}

	/**
	 * 组装检查更新请求地址
	 */
	final void buildCheckUrl() {
		// ContextHolder gets the application context, not the Activity, and is loaded before any
		// of its data is read.
		this.updateParams = ContextHolder.getInstance();
		this.updateParams.setContext(this.context.getApplicationContext());
		this.updateParams.load();
		Context ctx = this.context;
		// Read from the SHARESHOW preferences, where 0 means never saved; in that case the current
		// time in milliseconds is stored once and reused on later checks.
		long installTime = ctx.getSharedPreferences("SHARESHOW", Context.MODE_PRIVATE).getLong("install_time", 0L);
		if (installTime == 0L) {
			installTime = new Date().getTime();
			SharedPreferences.Editor editor = ctx.getSharedPreferences("SHARESHOW", Context.MODE_PRIVATE).edit();
			editor.putLong("install_time", installTime);
			// commit writes synchronously, so the value is saved before the URL is built.
			editor.commit();
		}
		int versionCode = ApkParser.getAppVersionCode(this.updateParams);
		String versionName = ApkParser.getAppVersionName(this.updateParams);
		int sid = this.updateParams.getSid();
		int cid = this.updateParams.getCid();
		int netType = NetworkUtil.getNetType(this.updateParams);
		int apnType = NetworkUtil.getApnType(this.updateParams);
		AppInfoProvider provider = this.updateParams;
		if (provider == null) {
			throw new IllegalArgumentException();
		}
		String deviceId = provider.getTelephonyManager().getDeviceId();
		AppInfoProvider provider2 = this.updateParams;
		if (provider2 == null) {
			throw new IllegalArgumentException();
		}
		String subscriberId = provider2.getTelephonyManager().getSubscriberId();
		String osVersion = Build.VERSION.RELEASE;
		String model = Build.MODEL;
		// True only when the external storage state equals "mounted"; read-only or absent storage
		// gives false.
		boolean sdMounted = Environment.getExternalStorageState().equals("mounted");
		boolean rooted = RootChecker.isRooted();
		String location = this.context.getSharedPreferences("SHARESHOW", Context.MODE_PRIVATE).getString("location", "");
		String language = this.context.getResources().getConfiguration().locale.getLanguage();
		// Version name, location and model are URL-encoded because they may hold spaces or
		// reserved characters; numbers, booleans, language and the device IDs are appended as they
		// are, and a null ID appends the text "null".
		this.url = new StringBuilder("http://a.appstore.example/entry/cs3.jsp?cid=").append(cid).append("&sid=").append(sid)
				.append("&vName=").append(URLEncoder.encode(String.valueOf(versionName))).append("&vCode=").append(versionCode).append("&installTime=").append(installTime)
				.append("&net=").append(netType).append("&apn=").append(apnType).append("&location=")
				.append(URLEncoder.encode(location)).append("&imei=").append(deviceId).append("&misi=")
				.append(subscriberId).append("&os=").append("Android").append("&osversion=").append(osVersion)
				.append("&model=").append(URLEncoder.encode(model)).append("&microsd=").append(sdMounted).append("&isRoot=")
				.append(rooted).append("&language=").append(language).toString();
	}

	/**
	 * Requires an Activity because a ProgressDialog needs a window context. While a download
	 * thread is alive, only a toast is shown and no check starts.
	 */
	public final void checkUpdate(Context context, boolean slient) {
		if (!(context instanceof Activity)) {
			throw new IllegalArgumentException(
					"checkUpdate context must be instance of activity ");
		}
		this.context = context;

		if (UpdateWindow.downloadThread != null
				&& UpdateWindow.downloadThread.isAlive()) {
			Toast.makeText(this.context,"正在更新中，稍后提示安装", Toast.LENGTH_LONG).show();
		} else if (updateAllowed || !slient) {
			if (!slient) {
				// Any earlier dialog still showing is dismissed first, so only one is on screen.
				this.dismissProgress();
				ProgressDialog dialog = null;
				dialog = new ProgressDialog(this.context);
				dialog.setTitle(null);
				dialog.setMessage("检查更新中...");
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.setOnCancelListener(null);
				dialog.show();
				this.progressDialog = dialog;
			} else {
				 UpdateController.updateAllowed = false;
			}

			UpdateInitThread checkThread = new UpdateInitThread(this, slient);
			checkThread.start();
		}
	}
}

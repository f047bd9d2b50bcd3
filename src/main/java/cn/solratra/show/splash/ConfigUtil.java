/*
 * Stores the module's settings in the private SharedPreferences file "SHARESHOW": strings such as
 * the switch URL, the latest flag, the install check, pending install data, the coin balance and
 * per-item unlock flags. Several public methods are aliases of one another. Every write uses
 * commit, so the value is on disk before the call returns.
 */
package cn.solratra.show.splash;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * SHARESHOW 配置: 服务器地址, 金币, 解锁记录, 安装勾选, 最新标记
 */
public final class ConfigUtil {

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("SHARESHOW", Context.MODE_PRIVATE);
	}

	/**
	 * A saved value; before the first config the switch URL is the one the app ships as the
	 * manifest meta-data "show_switch_url".
	 */
	public static String getString(Context context, String key) {
		String value = prefs(context).getString(key, null);
		// Only the key newSwitchUrl falls back to the manifest meta-data; any other absent key
		// returns null.
		if (value == null && "newSwitchUrl".equals(key)) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
				// An application without meta-data leaves value null instead of failing.
				if (info.metaData != null) {
					value = info.metaData.getString("show_switch_url");
				}
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return value;
	}

	public static String getConfigString(Context context, String key) {
		return getString(context, key);
	}

	public static String getConfigValue(Context context, String key) {
		return getString(context, key);
	}

	public static void putString(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** 本地config.meta是否为最新 */
	public static void setLatest(Context context, boolean latest) {
		prefs(context).edit().putBoolean("is_latest", latest).commit();
	}

	/** 开屏/退出场景的"免费安装"勾选 */
	public static boolean isInstallChecked(Context context) {
		return prefs(context).getBoolean("SHARESCENE", false);
	}

	public static void setPendingInstall(Context context, boolean pending) {
		prefs(context).edit().putBoolean("pending_install", pending).commit();
	}

	public static void savePendingApp(Context context, String json) {
		putString(context, "pending_app", json);
	}

	public static void savePendingScene(Context context, String json) {
		putString(context, "pending_scene", json);
	}

	/** 当前拥有的金币 */
	public static int getCoinBalance(Context context) {
		return prefs(context).getInt("coins", 0);
	}

	public static int getCoinCount(Context context) {
		return getCoinBalance(context);
	}

	public static int getOwnedCount(Context context) {
		return getCoinBalance(context);
	}

	public static synchronized void addCoins(Context context, int coins) {
		// synchronized makes the read-then-write of the balance atomic among callers of this
		// method; for example, a balance of 10 plus 5 stores 15.
		prefs(context).edit().putInt("coins", getCoinBalance(context) + coins).commit();
	}

	public static void spendCoins(Context context, int itemId, int cost) {
		// Spending is adding a negative amount: a balance of 50 and a cost of 20 leave 30.
		addCoins(context, -cost);
	}

	/** 解锁项(CoinGate的门槛即其id)是否已解锁 */
	public static boolean isUnlocked(Context context, int itemId) {
		// The key is built from the id, so item 3 is stored under "unlock_3"; items never marked
		// read as false.
		return prefs(context).getBoolean("unlock_" + itemId, false);
	}

	public static boolean isThresholdReached(Context context, int itemId) {
		return isUnlocked(context, itemId);
	}

	public static void markUnlocked(Context context, int itemId) {
		prefs(context).edit().putBoolean("unlock_" + itemId, true).commit();
	}

	/** 花费金币解锁 */
	public static void unlock(Context context, int itemId, int cost) {
		// The coins are taken first and the flag is written second, in two separate commits.
		spendCoins(context, itemId, cost);
		markUnlocked(context, itemId);
	}
}

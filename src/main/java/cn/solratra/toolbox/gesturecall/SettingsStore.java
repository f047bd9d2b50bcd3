/*
 * Static accessors for the app's settings, all kept in the private SharedPreferences file named
 * setting: an int mode plus induce, shake and speaker flags.
 */
package cn.solratra.toolbox.gesturecall;

import android.content.Context;
import android.content.SharedPreferences;

public final class SettingsStore {

	public static int getMode(Context c) {
		SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Mode defaults to 2 when it has never been set.
		return sp.getInt("mode", 2);
	}

	public static void setMode(Context c, int mode) {
		SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt("mode", mode);
		// commit writes synchronously before returning, so the value is already stored when the
		// caller continues, for example before the mode listeners send their message.
		editor.commit();
	}

	public static void setInduceMode(Context c, boolean isInduceMode) {
		SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("induce_mode", isInduceMode);
		editor.commit();
	}

	public static void setShakeMode(Context c, boolean isShakeMode) {
		SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean("shake_mode", isShakeMode);
		editor.commit();
	}

	public static boolean isInduceMode(Context c) {
		SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Induce mode defaults to on, while shake mode and speaker phone default to off.
		return sp.getBoolean("induce_mode", true);
	}

	public static boolean isShakeMode(Context c) {
		SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean("shake_mode", false);
	}

	public static boolean isSpeakerPhoneOn(Context c) {
		SharedPreferences sp = c.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return sp.getBoolean("speaker_phone_on", false);
	}
}

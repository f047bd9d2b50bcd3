/*
 * Guesses whether the device is rooted by looking for an su binary. It first asks the shell's
 * which command, then checks two fixed system paths.
 */
package cn.solratra.base.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 手机root工具类.
 */
public final class RootUtil {

	/**
	 * Reads the command's standard output in 4096-char chunks until end of stream, waits for the
	 * process to exit, then returns the collected text. I/O and interruption failures come back as
	 * RuntimeException, and the process is destroyed in every case.
	 */
	private static String execCommand(String command) {
		Process process = null;
		BufferedReader reader = null;
		try {
			process = Runtime.getRuntime().exec(command);
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			int read;
			char[] buffer = new char[4096];
			StringBuffer output = new StringBuffer();
			while ((read = reader.read(buffer)) > 0) {
				output.append(buffer, 0, read);
			}
			reader.close();
			process.waitFor();
			return output.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			if (process != null)
				process.destroy();
		}
	}

	public static boolean isRooted() {
		boolean found = false;
		try {
			String result = execCommand("which su");
			if (null != result && (result.contains("/bin/su") || result.contains("/xbin/su"))) {
				found = true;
			}
		} catch (Exception e) {
			Log.d("command", e.toString());
		}
		if (found) {
			return true;
		} else {
			File binSu = new File("/system/bin/su");
			File xbinSu = new File("/system/xbin/su");
			if (binSu.exists() || xbinSu.exists()) {
				return true;
			}
		}
		return false;
	}
}

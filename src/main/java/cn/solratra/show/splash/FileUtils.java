/*
 * Finds cached ad files in the per-ad folder <cache>/<sid>/<adId> and checks whether external
 * storage is mounted. It also decodes the bitmaps bundled in assets. findIconFile and
 * findImageFile share a prefix search that skips files ending in .tmp.
 */
package cn.solratra.show.splash;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import cn.solratra.base.BaseApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public final class FileUtils {

	/** 广告的下载目录 &lt;缓存目录&gt;/sid/adId */
	public static File getDownloadDir(Context context, String adId) {
		BaseApplication app = (BaseApplication) context.getApplicationContext();
		// Concatenation calls cacheDir.toString(), so the path follows the storage mounted now.
		// The application context must be a BaseApplication, or the cast throws.
		return new File(Constants.cacheDir + "/" + app.getSid() + "/" + adId);
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 目录中下载完成的图标 */
	public static File findIconFile(File dir) {
		return findFile(dir, "icon");
	}

	/** 目录中下载完成的横屏(horImg)或竖屏(verImg)图片 */
	public static File findImageFile(boolean landscape, File dir) {
		return findFile(dir, landscape ? "horImg" : "verImg");
	}

	private static File findFile(File dir, String prefix) {
		// listFiles gives null when the folder is missing or is not a directory, and the method
		// then returns null.
		File[] files = dir.listFiles();
		if (files == null) {
			return null;
		}
		for (File file : files) {
			// Returns the first match in listFiles order, which is not sorted.
			if (file.getName().startsWith(prefix) && !file.getName().endsWith(".tmp")) {
				return file;
			}
		}
		return null;
	}

	/** assets中自带广告的图片, 文件名为 &lt;adId&gt;_&lt;name&gt;.扩展名 */
	public static Bitmap loadAssetBitmap(Context context, String adId, String name) {
		try {
			String[] files = context.getAssets().list("");
			for (String file : files) {
				// The trailing dot makes the match exact: adId "12" and name "icon" match
				// "12_icon.png" but not "12_icon2.png" or "1_icon.png".
				if (file.startsWith(adId + "_" + name + ".")) {
					InputStream in = context.getAssets().open(file);
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						// The finally block closes the stream even when decoding throws.
						in.close();
					}
				}
			}
		} catch (IOException e) {
			// A failure to list or open assets ends in null, like a missing file.
			e.printStackTrace();
		}
		return null;
	}
}

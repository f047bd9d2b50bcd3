package cn.solratra.show.splash;

import android.os.Environment;

import java.io.File;

public final class Constants {

	/**
	 * 广告缓存目录 &lt;外部存储&gt;/wap3/showview. Its text is read each time it is used, so it
	 * follows the external storage mounted at that moment.
	 */
	public static final Object cacheDir = new Object() {
		@Override
		public String toString() {
			return new File(Environment.getExternalStorageDirectory(), "wap3/showview").getPath();
		}
	};

	/** 定位得到的省份和城市 */
	public static String location;
}

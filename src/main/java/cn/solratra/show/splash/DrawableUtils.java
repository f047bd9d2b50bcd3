/*
 * Scales a bitmap to the screen width and keeps its aspect ratio, returning it as a Drawable.
 */
package cn.solratra.show.splash;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

public final class DrawableUtils {

	/**
	 * 按屏幕宽度等比缩放图片
	 */
	public static Drawable scaleToScreen(Bitmap bitmap, DisplayMetrics metrics) {
		int width = metrics.widthPixels;
		// Multiplies before dividing: a 480x800 bitmap on a 720-pixel-wide screen gets height
		// 800*720/480 = 1200. A zero-width bitmap gives 0 instead of dividing by zero.
		int height = bitmap.getWidth() == 0 ? 0 : bitmap.getHeight() * width / bitmap.getWidth();
		if (width <= 0 || height <= 0) {
			// A degenerate size returns the bitmap unscaled.
			return new BitmapDrawable(bitmap);
		}
		return new BitmapDrawable(Bitmap.createScaledBitmap(bitmap, width, height, true));
	}
}

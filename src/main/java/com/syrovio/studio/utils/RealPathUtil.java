package com.syrovio.studio.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;

import java.io.InputStream;

/**
 * Loads picked photos at a size that fits the screen.
 */
public class RealPathUtil {
	private static RealPathUtil instance;

	public static RealPathUtil getinstance() {
		if (instance == null) {
			instance = new RealPathUtil();
		}
		return instance;
	}

	/**
	 * Decodes the photo at a content:// or file:// uri, scaled down keeping its aspect to fit
	 * within the screen; a smaller photo keeps its size. Null when it can't be read or decoded.
	 */
	public Bitmap loadScreenSizeImage(Context context, Uri uri) {
		Bitmap photo;
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			photo = BitmapFactory.decodeStream(in);
			in.close();
		} catch (Exception e) {
			return null;
		}
		if (photo == null) {
			return null;
		}
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The smaller ratio keeps both sides on screen: 960x600 on a screen 320 wide and at least
		// 200 tall scales by 1/3 to 320x200.
		float scale = Math.min((float) dm.widthPixels / photo.getWidth(),
				(float) dm.heightPixels / photo.getHeight());
		// Never scales up.
		if (scale >= 1) {
			return photo;
		}
		// Filtering smooths the downscaled picture.
		return Bitmap.createScaledBitmap(photo, Math.round(photo.getWidth() * scale),
				Math.round(photo.getHeight() * scale), true);
	}
}

package com.syrovio.studio.utils;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.syrovio.studio.R;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Files, media store, sharing and the rate prompt shared by the capture and gallery screens.
 */
public class CommonUtils {

	/**
	 * A new png file in the app's folder, named by the time so that every save gets its own file;
	 * null when the folder can't be made.
	 */
	public static File getOutputMediaFile(Context context) {
		File dir = new File(Environment.getExternalStorageDirectory(),
				context.getString(R.string.folder_name));
		// The isDirectory check keeps an existing folder from failing, since mkdirs returns false
		// for it. A plain file at that path gives null.
		if (!dir.isDirectory() && !dir.mkdirs()) {
			return null;
		}
		long time = System.currentTimeMillis();
		File file;
		// Steps the millisecond until a free name turns up: if 1000.png exists, 1001.png is
		// returned. The file is not created here.
		while ((file = new File(dir, time++ + ".png")).exists())
			;
		return file;
	}

	/**
	 * Adds the picture to the media store so other apps see it; returns its content uri, or null
	 * when that fails.
	 */
	public static Uri scanMedia(Context context, String path) {
		File file = new File(path);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
		// Any name not ending in .png is labelled as jpeg.
		values.put(MediaStore.Images.Media.MIME_TYPE,
				path.endsWith(".png") ? "image/png" : "image/jpeg");
		// Any failure in inserting or copying returns null.
		try {
			Uri uri = context.getContentResolver().insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			try (OutputStream out = context.getContentResolver().openOutputStream(uri)) {
				Files.copy(file.toPath(), out);
			}
			return uri;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Counts saves; on every third one, until the user has chosen to rate, asks for a rating and
	 * returns true.
	 */
	public static boolean shouldShowRateDialog(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("rate", Context.MODE_PRIVATE);
		// Once the user has chosen Rate, saves are no longer counted and no prompt shows.
		if (prefs.getBoolean("rated", false)) {
			return false;
		}
		int saves = prefs.getInt("saves", 0) + 1;
		// The count is stored before the check, so every call counts, including those that show
		// nothing.
		prefs.edit().putInt("saves", saves).apply();
		// Prompts on saves 3, 6, 9 and so on.
		if (saves % 3 != 0) {
			return false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Rate us");
		builder.setMessage("Enjoying the app? Please rate it.");
		builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				prefs.edit().putBoolean("rated", true).apply();
				// Needs AppFactory's instance to exist already.
				AppFactory.rateUs();
			}
		});
		// Later leaves rated unset, so the prompt comes back three saves on.
		builder.setNegativeButton("Later", null);
		builder.create().show();
		return true;
	}

	/**
	 * Sharing a saved picture through its media store uri
	 * */
	public static void onSharePicture(Context context, String path) {
		// Each share adds the picture to the media store again.
		Uri uri = scanMedia(context, path);
		// When adding fails, nothing is shared and no message shows.
		if (uri != null) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			context.startActivity(Intent.createChooser(shareIntent, "Share via"));
		}
	}
}

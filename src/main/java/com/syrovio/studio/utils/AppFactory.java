package com.syrovio.studio.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * Shared instance behind the store links of every screen. showMoreApps() is a stand-in for an ad
 * network's interstitial: ad services are not part of this app, so it only shows a short "Ad" toast.
 */
public class AppFactory {
	private static AppFactory instance;
	private final Context mContext;

	private AppFactory(Context context) {
		mContext = context.getApplicationContext();
	}

	/**
	 * Only the application context is kept, so no activity is held. The first caller's context is
	 * used from then on.
	 */
	public static AppFactory getInstance(Context context) {
		if (instance == null) {
			instance = new AppFactory(context);
		}
		return instance;
	}

	/**
	 * opening this app's page in the store
	 * */
	public static void rateUs() {
		instance.start(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
				+ instance.mContext.getPackageName())));
	}

	/**
	 * opening the store's list of the maker's other apps
	 * */
	public static void moreOur() {
		instance.start(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Syrovio")));
	}

	/**
	 * sharing a link to this app's store page
	 * */
	public static void shareApps() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id="
				+ instance.mContext.getPackageName());
		instance.start(Intent.createChooser(intent, "Share via"));
	}

	/**
	 * stand-in for an ad network's interstitial
	 * */
	public static void showMoreApps() {
		Toast.makeText(instance.mContext, "Ad", Toast.LENGTH_SHORT).show();
	}

	/**
	 * A missing store app or other start failure is swallowed, and the call has no effect.
	 */
	private void start(Intent intent) {
		try {
			// NEW_TASK is required when starting an activity from a context that is not an
			// activity.
			mContext.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} catch (Exception e) {
		}
	}
}

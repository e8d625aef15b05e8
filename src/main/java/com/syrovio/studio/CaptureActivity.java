package com.syrovio.studio;

import android.content.Intent;

public class CaptureActivity extends BaseCaptureActivity {
	static {
		// Order matters: next and previous step through these, and the tests expect red, green,
		// blue.
		images = new int[] { R.drawable.frame_red, R.drawable.frame_green, R.drawable.frame_blue };
	}

	@Override
	public Intent getGalleryIntent() {
		// No extras: the gallery's New returns here
		return new Intent(this, GalleryViewActivity.class);
	}
}

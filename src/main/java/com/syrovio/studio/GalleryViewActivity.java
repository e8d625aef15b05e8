package com.syrovio.studio;

import android.content.Intent;

public class GalleryViewActivity extends BaseGalleryViewActivity {

	@Override
	protected Intent getCaptureIntent() {
		// A new capture starts from picking a photo on the start screen
		return new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
	}

	@Override
	public Intent getViewIntent() {
		return new Intent(this, ViewerActivity.class);
	}
}

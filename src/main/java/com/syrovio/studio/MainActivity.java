package com.syrovio.studio;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Start screen: picks a photo for the capture screen, opens the gallery and the store links.
 */
public class MainActivity extends BaseActivity {
	/**
	 * Matched in onActivityResult to tell the pick result apart.
	 */
	private static final int PICK_PHOTO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	public void onPick(View view) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_PHOTO);
	}

	public void onGallery(View view) {
		// The extra makes the gallery's New lead to a new capture
		startActivity(new Intent(this, GalleryViewActivity.class).putExtra("new", true));
	}

	public void onMore(View view) {
		showOurApps();
	}

	public void onShareApp(View view) {
		shareApps();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a result without a uri starts nothing.
		if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {
			// The flag passes this screen's read access to the picked uri on to the capture
			// screen.
			startActivity(new Intent(this, CaptureActivity.class).setData(data.getData())
					.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
		}
	}
}

package com.syrovio.studio;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import java.io.File;

/**
 * Shows the picture at "index" of the "images" list that the gallery hands on.
 */
public class ViewerActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView view = new ImageView(this);
		// Requires the "images" extra; without "index" the first picture is shown.
		String path = getIntent().getStringArrayListExtra("images")
				.get(getIntent().getIntExtra("index", 0));
		view.setImageURI(Uri.fromFile(new File(path)));
		setContentView(view);
	}
}

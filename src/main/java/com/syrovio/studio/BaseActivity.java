/*
 * Hides the title bar and passes each new activity to AppFactory.getInstance, then gives
 * subclasses short wrappers over AppFactory's static calls.
 */
package com.syrovio.studio;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.syrovio.studio.utils.AppFactory;

public abstract class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android needs window features requested before content is set, so subclasses must call
		// setContentView only after super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		AppFactory.getInstance(this);
	}

	protected void showOurApps() {
		AppFactory.moreOur();
	}

	protected void shareApps() {
		AppFactory.shareApps();
	}

	protected void showAds() {
		AppFactory.showMoreApps();
	}

	protected void rate() {
		AppFactory.rateUs();
	}
}

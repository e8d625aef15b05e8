package com.syrovio.studio;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.syrovio.studio.utils.CommonUtils;
import com.syrovio.studio.utils.RealPathUtil;
import com.syrovio.studio.views.ZoomRoateImageView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Capture screen that walks START, CAPTURE, SAVE: a picked photo moves it to CAPTURE, a capture
 * click to SAVE, and back returns SAVE to CAPTURE.
 */
public abstract class BaseCaptureActivity extends BaseActivity {

	/**
	 * All overlay images are stored in this array
	 * */
	protected static int[] images = {  };
	/**
	 * Protected static, so shared by every capture subclass and not read in this class.
	 */
	protected static int size = 1024;
	public final int GALLERY_PHOTO1 = 1;

	private MyThread mThread;
	private ViewSwitcher mViewSwitcherState;
	/**
	 * image which get captured
	 * */
	private ZoomRoateImageView mImageHolder;
	/**
	 * Main mask
	 * */
	private ImageView mImageOverlay;
	/**
	 * current index of images
	 * */
	private int cIndex = 0;
	private FrameLayout mMainPreview;

	private int width = 400;
	private int height = 800;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Making this activity full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_suit);

		mViewSwitcherState = findViewById(R.id.viewSwitcherState);
		mMainPreview = findViewById(R.id.main_preview);
		mImageOverlay = findViewById(R.id.view);
		// Overlay array must be non-empty, or indexing here and the modulo in onRight fail on the
		// first call.
		mImageOverlay.setImageResource(images[cIndex]);
		changeState(STATE.START);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		width = dm.widthPixels;
		height = dm.heightPixels;

		// The launching intent must carry a photo URI; with none the screen closes immediately.
		inset(getIntent());
	}

	/**
	 * Loads the photo, adds a fresh zoomable view on top of the overlay frame and centres it on
	 * the screen, e.g. a 600 px wide photo on a 1080 px screen sits at x = 240.
	 */
	private void inset(Intent data) {
		Bitmap photo = null;
		if (data.getData() != null) {
			// Loading bitmap
			photo = RealPathUtil.getinstance()
					.loadScreenSizeImage(this, data.getData());
		}

		// Covers both a missing URI and a bitmap that could not be decoded.
		if (photo == null) {
			finish();// Closing current screen
			return;
		}

		mImageHolder = new ZoomRoateImageView(this);
		mMainPreview.addView(mImageHolder);
		mImageHolder.setFrameView(mImageOverlay);

		mImageHolder.setWaterMark(photo);
		// Adjusting alpha of image overlay
		mImageOverlay.setAlpha(.5f);
		// centering image at main rectangle
		mImageHolder.updatePosition((width - photo.getWidth()) / 2,
				(height - photo.getHeight()) / 2);
		// Only moves from START; a picture replaced while in SAVE is left in its current state.
		if (mState == STATE.START) { // setting current state as capture
			changeState(STATE.CAPTURE);
		}
	}

	/**
	 * Image picked event
	 * 
	 * */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GALLERY_PHOTO1 && resultCode == RESULT_OK
				&& data != null) {
			if (data.getData() != null) {
				// Old photo view must be removed first, or two zoomable views would stack in the
				// preview.
				reset();
				inset(data);
			}
		}
	}

	/**
	 * picking a new picture from the gallery
	 * 
	 * */
	public void onGallery(View view) {
		showAlert();
	}

	/**
	 * save current state of image
	 * 
	 * */
	public void onSave(View view) {
		if (mState == STATE.SAVE) {
			onSave();
		}
	}
   
	/**
	 * navigating to back
	 * 
	 * */
	public void onBack(View view) {
		onBackPressed();
	}

	public void onFolder(View view){
		startActivityForResult(getGalleryIntent(),210);
		
	}

	public void onRight(View view){
		//going to next sticker
		onRight();
		
	}
	public void onLeft(View view){
		//going to previous sticker
		onLeft();
	}
	@Override
	public void onBackPressed() {
		// Back from SAVE only unlocks editing; from any other state it asks to leave.
		if (mState == STATE.SAVE) {// going back from save to capture
			changeState(STATE.CAPTURE);
			if (mImageHolder != null) {
				mImageHolder.setFocusable(true);
			}
		} else {
			alertforExit();// asking user to exit while viewer create new image
		}
	}

	/**
	 * showing Ask user for exit from the app while creating new images
	 * 
	 * */
	private void alertforExit() {
		final AlertDialog.Builder alBuilder = new AlertDialog.Builder(this);
		alBuilder.setTitle("Exit?");
		alBuilder.setMessage("Are you sure want to exit?");
		alBuilder.setPositiveButton("Exit", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				finish();

			}

		});
		alBuilder.setNegativeButton("Cancel", null);
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				alBuilder.create().show();
			}
		});
	}

	/**
	 * changing to next sticker
	 * */
	public void onRight() {
		cIndex++;
		// Wraps past the last overlay to index 0, e.g. with 5 overlays index 4 goes to 0.
		cIndex = cIndex % images.length;
		int resid = images[cIndex];

		Picasso.with(this).load(resid).noPlaceholder().into(mImageOverlay);
	}

	/**
	 * change to previous images
	 * */
	public void onLeft() {
		cIndex--;
		// Going below 0 wraps to the last overlay, so the index always stays within the array.
		if (cIndex < 0) {
			cIndex = images.length - 1;
		} else {
			cIndex = cIndex % images.length;

		}
		int resid = images[cIndex];

		Picasso.with(this).load(resid)

		.noPlaceholder().into(mImageOverlay);
	}

	/**
	 * Resetting all widgets for creating new image
	 * 
	 * */
	private void reset() {
		if (mImageHolder != null) {
			mImageHolder.setWaterMark(null);
		}
		mMainPreview.removeAllViews();
		mImageHolder = null;
		changeState(STATE.START);
		// Set to 1 so the following onLeft steps back to 0 and reloads the first overlay.
		cIndex = 1;
		onLeft();
	}

	/**
	 * Capturing and updating view state
	 * */
	public void onCapture(View view) {
		if (mState == STATE.START) { // Do nothing
			return;
		}
		if (mState == STATE.SAVE) {
			// In SAVE a capture click saves again, one file per click.
			onSave();// saving the picture on every click in save state
			return;
		}
		if (mState == STATE.CAPTURE) {
			if (mImageHolder == null) {
				return;
			}
			// changing state to save and making image non focusable
			mState = STATE.SAVE;
			if (mImageHolder != null) {
				mImageHolder.setFocusable(false);

			}
		}
		changeState(mState);
	}
	/**
	 * Saveing current state of image
	 * */
	public void onSave() {
		// Nothing is rendered outside SAVE; getSavedPath would return null anyway.
		if (mState != STATE.SAVE) {
			return;
		}
		// Saving image
		onSave(new ISaveListener() {
			@Override
			public void onSaveDone(String imagePath) {
				if (imagePath != null) {
					CommonUtils.scanMedia(BaseCaptureActivity.this, imagePath);
					// Showing image is saved alert
					Toast.makeText(BaseCaptureActivity.this,
							String.format("Picture saved at %s", imagePath),
							Toast.LENGTH_SHORT).show();
					if (mImageHolder != null) {
						mImageHolder.setFocusable(true);
					}
					if (!CommonUtils
							.shouldShowRateDialog(BaseCaptureActivity.this)) {
						// The rate dialog and the ad are never both shown after one save.
						showAds();// showing ads only when no rate dialog is shown
					}
				}
			}
		});
	}
	/**
	 * Rating to application
	 * */

	public void onRate(View view) {

		rate();
	}
	/**
	 * Sharing Current captured picture
	 * */
	public void onShare(View view) {
		// Sharing first saves the frame, then shares the media-store URI of that file.
		if (mState != STATE.SAVE) {
			return;
		}
		// Saving image
		onSave(new ISaveListener() {

			@Override
			public void onSaveDone(String path) {
				if (path != null) {
					Uri contentUri = CommonUtils.scanMedia(
							BaseCaptureActivity.this, path);
					// Showing image is saved alert
					Toast.makeText(BaseCaptureActivity.this,
							String.format("Picture saved at %s", path),
							Toast.LENGTH_SHORT).show();
					if (mImageHolder != null) {
						mImageHolder.setFocusable(true);
					}
					if (contentUri != null) {
						onSharePicture(contentUri);

					}
				}
			}

		});
	}

	private void onSharePicture(Uri uri) {
		try {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("image/*");
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			startActivityForResult(Intent.createChooser(shareIntent, "Share via"), 200);
		} catch (Exception e) {
		}

	}
	/*
	 * Saving image to gallery with folder name given in resource file
	 */
	private void onSave(final ISaveListener savel) {
		// One save at a time; a second request while a save thread runs is dropped without a
		// callback.
		if (mThread != null && mThread.isAlive()) {
			return;// another save is already running
		}
		// Here we will save image, so showing loading dialog so that the user
		// wont think that something went wrong
		final ProgressDialog mDialog = new ProgressDialog(this);
		mDialog.setMessage("Saving image Please wait...");
		mDialog.setCancelable(false);
		mDialog.setIndeterminate(true);
		// showing dialog which ui thread
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mDialog.show();
			}
		});
		// creating and running thread which will work in background
		mThread = new MyThread(savel, mDialog);
		mThread.start();
	}

	@Override
	protected void onDestroy() {
		// killing current thread if thread is running
		try {
			// Dismissing the dialog here avoids a window leak when the activity dies mid-save.
			if (mThread != null && mThread.isAlive()) {
				// if there is dialog with thread then killing the dialog also
				if (mThread.dialog != null) {
					mThread.dialog.dismiss();
				}
				mThread.interrupt();
			}

		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/*
	 * this is last function which will return path of saved image
	 */
	public String getSavedPath() {

		// Renders the main frame view as shown on screen to a new PNG; null if writing failed.
		if (mState != STATE.SAVE) {// No need to save
			return null;
		}
		// rendering mainframe bitmap drawn, on the UI thread that owns the views; this thread
		// waits for the copy and writes it
		FutureTask<Bitmap> render = new FutureTask<Bitmap>(new Callable<Bitmap>() {

			@Override
			public Bitmap call() {
				View view = findViewById(R.id.main_frame);
				view.setDrawingCacheEnabled(true);
				view.buildDrawingCache();
				// creating new bitmap
				Bitmap source = view.getDrawingCache();
				Bitmap finalb = source.copy(source.getConfig(), true);
				// Recycling previously used bitmap
				source.recycle();
				view.setDrawingCacheEnabled(false);
				return finalb;
			}
		});
		runOnUiThread(render);
		Bitmap finalb;
		try {
			finalb = render.get();
		} catch (Exception e) {
			return null;
		}
		// preparing file for writing
		File mediaFile = CommonUtils.getOutputMediaFile(this);

		// writing the rendered bitmap to the file as PNG
		try (FileOutputStream stream = new FileOutputStream(mediaFile)) {
			// Quality 100 is ignored for PNG, which is lossless.
			if (!finalb.compress(Bitmap.CompressFormat.PNG, 100, stream)) {
				throw new IOException("PNG not written");
			}
			stream.flush();
		} catch (Exception e) {
			// Not written, or no file to write: nothing is told, scanned or shared.
			mediaFile = null;
		}
		finalb.recycle();

		return mediaFile != null ? mediaFile.getAbsolutePath() : null;

	}

	/**
	 * Changing state of current view
	 * */
	private void changeState(STATE s) {
		// ViewSwitcher child 1 holds the save controls, child 0 the capture controls.
		mState = s;
		if (mState == STATE.SAVE) {
			mViewSwitcherState.setDisplayedChild(1);
		} else {
			mViewSwitcherState.setDisplayedChild(0);
		}

	}

	/**
	 * different state for different cases
	 * */
	private enum STATE {
		START, CAPTURE, SAVE
	}

	/*
	 * current state
	 */
	private STATE mState = STATE.START;

	private class MyThread extends Thread {
		private final ISaveListener savel;
		private ProgressDialog dialog;

		MyThread(ISaveListener savel, ProgressDialog dialog) {
			this.savel = savel;
			this.dialog = dialog;
		}

		@Override
		public void run() {
			final String path = getSavedPath();
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (dialog != null) {
						dialog.dismiss();
					}
					// Cleared so onDestroy does not dismiss a dialog that is already closed.
					dialog = null;
					savel.onSaveDone(path);
				}
			});

		}
	}

	private interface ISaveListener {
		public void onSaveDone(String path);
	}

	/**
	 * opening device gallery
	 * */
	private void openEdit() {
		try {
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_PICK);
			startActivityForResult(
					Intent.createChooser(intent, "Select Picture"),
					GALLERY_PHOTO1);
		} catch (Exception e) {
		}

	}

	/**
	 * giving information to user where his work will be replace
	 * 
	 * */
	private void showAlert() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Are you sure?");
		builder.setMessage("Your creation will override");
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				openEdit();
			}
		});
		builder.setNegativeButton("Cancel", null);
		builder.create().show();

	}
	
	public abstract  Intent getGalleryIntent();

}

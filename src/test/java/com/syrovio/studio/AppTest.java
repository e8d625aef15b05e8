/*
 * Robolectric tests drive the screens end to end: launching, picking a photo into the capture
 * screen, cycling overlays, dragging and pinching the photo, saving and sharing, the gallery grid
 * and viewer, store links and the rate prompt. Intents are checked through activity and
 * application shadows, dialogs through ShadowAlertDialog and toasts through ShadowToast. Work that
 * ends off the main thread is awaited by polling: sleep briefly, idle the main looper, give up
 * after five seconds. Helpers write solid yellow PNG temp files as photos, build multi-finger
 * MotionEvents and find the newest saved picture by file name.
 */
package com.syrovio.studio;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.syrovio.studio.utils.AppFactory;
import com.syrovio.studio.utils.CommonUtils;
import com.syrovio.studio.utils.RealPathUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Expected colours of the three overlay frames in the order CaptureActivity lists them;
	 * overlayColor compares pixel (0, 0) of the shown frame against them.
	 */
	static final int RED = Color.rgb(220, 40, 40), GREEN = Color.rgb(40, 170, 60), BLUE = Color.rgb(40, 80, 220);

	@Before
	public void freshProcess() {
		// A phone makes the shared instance once per process; each test here has a new application
		ReflectionHelpers.setStaticField(AppFactory.class, "instance", null);
	}

	/** The start command: launches the app as the phone would and writes target/start.png. */
	@Test
	public void startsFromTheLauncher() throws Exception {
		// The launcher activity is resolved from the manifest rather than named, so the test
		// follows whatever the manifest marks as the entry point.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.syrovio.studio");
		Activity start = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
		View root = start.getWindow().getDecorView();
		// The decor view has already been laid out by setup(), so its width and height give the
		// bitmap size; the path is relative to the working directory.
		Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screen));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertEquals(4, ((ViewGroup) content(start)).getChildCount());
	}

	@Test
	public void pickedPhotoOpensCaptureScreenCentred() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onPick(null);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Uri photo = photo(100, 60);
		// receiveResult feeds the picked uri back through MainActivity.onActivityResult, which
		// should start the capture screen with that uri as its data.
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		Intent capture = shadowOf(main).getNextStartedActivity();
		assertEquals(photo, capture.getData());

		CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
		// The 100 by 60 photo fits the 320-pixel-wide screen, so it keeps its size and is centred:
		// (320 - 100) / 2 = 110 is its x translation.
		assertEquals((320 - 100) / 2, matrixOf(screen)[Matrix.MTRANS_X], 0);
		assertEquals(60, holder(screen).getDrawable().getIntrinsicHeight());
	}

	@Test
	public void unreadablePhotoClosesCaptureScreen() throws Exception {
		// An empty temp file is not a decodable image; the second case gives no uri at all, and
		// both are expected to finish the screen.
		File junk = File.createTempFile("junk", ".jpg");
		assertTrue(Robolectric.buildActivity(CaptureActivity.class, new Intent().setData(Uri.fromFile(junk)))
				.setup().get().isFinishing());
		assertTrue(Robolectric.buildActivity(CaptureActivity.class).setup().get().isFinishing());
	}

	@Test
	public void photoLargerThanScreenIsScaledToFit() throws Exception {
		// 960 by 600 on a 320-wide screen: the width ratio 320 / 960 = 1/3 is the smaller one, so
		// the result is 960 / 3 = 320 by 600 / 3 = 200.
		Bitmap big = RealPathUtil.getinstance().loadScreenSizeImage(RuntimeEnvironment.getApplication(),
				photo(960, 600));
		assertEquals(320, big.getWidth());
		assertEquals(200, big.getHeight());
	}

	@Test
	public void nextAndPreviousCycleOverlaysAndWrap() throws Exception {
		CaptureActivity screen = capture();
		// The screen opens on red, so three steps right give green, blue and then red again after
		// wrapping; one step left from red wraps back to blue.
		for (int color : new int[] { GREEN, BLUE, RED }) {
			screen.onRight(null);
			assertEquals(color, overlayColor(screen, color));
		}
		screen.onLeft(null);
		assertEquals(BLUE, overlayColor(screen, BLUE));
	}

	@Test
	public void fingersMovePhotoUntilCaptured() throws Exception {
		CaptureActivity screen = capture();
		ImageView overlay = screen.findViewById(R.id.view);
		float x = matrixOf(screen)[Matrix.MTRANS_X];
		touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
		assertEquals(.5f, overlay.getAlpha(), 0);
		touch(screen, MotionEvent.ACTION_MOVE, 130, 110);
		touch(screen, MotionEvent.ACTION_UP, 130, 110);
		// The drag from (100, 100) to (130, 110) moves the photo 30 pixels right.
		assertEquals(x + 30, matrixOf(screen)[Matrix.MTRANS_X], .01);
		assertEquals(1f, overlay.getAlpha(), 0);

		// two fingers twice as far apart and turned a quarter: scaled by 2, rotated by 90 degrees
		touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
		// The pointer index is packed above bit 8 of the action, so this is the second finger
		// going down at (200, 100): distance 100 and angle 0 from the first.
		touch(screen, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, 100, 100, 200, 100);
		// Fingers at (150, 0) and (150, 200) are 200 apart at atan2(200, 0) = 90 degrees about the
		// same midpoint (150, 100), so the matrix gets scale 2 and rotation 90: MSCALE_X = 2 cos
		// 90 = 0, MSKEW_Y = 2 sin 90 = 2.
		touch(screen, MotionEvent.ACTION_MOVE, 150, 0, 150, 200);
		float[] m = matrixOf(screen);
		assertEquals(0, m[Matrix.MSCALE_X], .01);
		assertEquals(2, m[Matrix.MSKEW_Y], .01);

		// After capturing, the test expects the photo to ignore further touches, so the matrix
		// must stay exactly as it was.
		screen.onCapture(null);
		touch(screen, MotionEvent.ACTION_DOWN, 100, 100);
		touch(screen, MotionEvent.ACTION_MOVE, 300, 300);
		assertArrayEquals(m, matrixOf(screen), 0);
	}

	@Test
	public void captureSaveShareAndBack() throws Exception {
		CaptureActivity screen = capture();
		ViewSwitcher controls = screen.findViewById(R.id.viewSwitcherState);
		screen.onSave(null);
		assertNull(ShadowToast.getLatestToast());
		screen.onCapture(null);
		assertEquals(1, controls.getDisplayedChild());

		// with the folder blocked by a file nothing is written: the dialog closes and no save is reported
		File folder = new File(Environment.getExternalStorageDirectory(), screen.getString(R.string.folder_name));
		// A plain file at the folder's path makes mkdirs fail, so getOutputMediaFile returns null
		// and the save has nowhere to write.
		assertTrue(folder.createNewFile());
		screen.onSave(null);
		Dialog saving = ShadowDialog.getLatestDialog();
		// The sleep lets the background save run and the idle drains what it posted to the main
		// thread; the loop ends when the progress dialog closes or after five seconds.
		for (long end = System.currentTimeMillis() + 5000; saving.isShowing() && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(saving.isShowing());
		assertNull(ShadowToast.getLatestToast());
		folder.delete();

		// saved with the overlay opaque over the photo, drawn on the UI thread, then an ad as no rate dialog shows
		ImageView overlay = screen.findViewById(R.id.view);
		// A one-element array lets the anonymous drawable record a result the test can read
		// afterwards.
		boolean[] drawnElsewhere = { false };
		// The wrapper draws the same bitmap but notes whether draw ever runs on a thread other
		// than the main one.
		overlay.setImageDrawable(new BitmapDrawable(screen.getResources(), ((BitmapDrawable) overlay.getDrawable()).getBitmap()) {
			@Override
			public void draw(Canvas canvas) {
				drawnElsewhere[0] |= Looper.myLooper() != Looper.getMainLooper();
				super.draw(canvas);
			}
		});
		Bitmap picture = BitmapFactory.decodeFile(save(screen, () -> screen.onSave(null)).getPath());
		assertFalse(drawnElsewhere[0]);
		// Four pixels in from the left edge the opaque red frame covers the photo; at the centre
		// the yellow photo shows through.
		assertEquals(RED, picture.getPixel(4, picture.getHeight() / 2));
		assertEquals(Color.YELLOW, picture.getPixel(picture.getWidth() / 2, picture.getHeight() / 2));
		assertEquals("Ad", ShadowToast.getTextOfLatestToast());

		save(screen, () -> screen.onShare(null));
		// The chooser wraps the send intent in EXTRA_INTENT; its stream uri comes from the media
		// store copy, which must decode to the saved width.
		Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(picture.getWidth(), BitmapFactory.decodeStream(
				screen.getContentResolver().openInputStream(stream)).getWidth());

		// The first back returns the controls to the editing state; the second asks for
		// confirmation, and its positive button is expected to finish the screen.
		screen.onBack(null);
		assertEquals(0, controls.getDisplayedChild());
		screen.onBack(null);
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(screen.isFinishing());
	}

	@Test
	public void newPhotoReplacesTheOldOne() throws Exception {
		CaptureActivity screen = capture();
		screen.onGallery(null);
		// Confirming opens the photo picker; the 50 by 50 result must replace the old photo view
		// rather than add a second one.
		click(AlertDialog.BUTTON_POSITIVE);
		Intent pick = shadowOf(screen).getNextStartedActivity();
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo(50, 50)));
		assertEquals(1, ((FrameLayout) screen.findViewById(R.id.main_preview)).getChildCount());
		assertEquals(50, holder(screen).getDrawable().getIntrinsicWidth());
	}

	@Test
	public void galleryListsSavesNewestFirstAndActsOnThem() throws Exception {
		CaptureActivity screen = capture();
		screen.onCapture(null);
		// Saved names are millisecond counts of equal length, so sorting them as strings matches
		// the order they were saved in.
		File first = save(screen, () -> screen.onSave(null));
		File second = save(screen, () -> screen.onSave(null));
		File third = save(screen, () -> screen.onSave(null));
		screen.onFolder(null);
		// Only create() is run, so the test can reach the loader thread before the activity
		// resumes.
		GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class,
				shadowOf(screen).getNextStartedActivity()).create().get();
		GridView grid = gallery.findViewById(R.id.gridVphoto);
		// the loaded list reaches the grid's adapter only on the UI thread, with its notice
		((Thread) ReflectionHelpers.getField(gallery, "mThread")).join();
		// Right after the loader thread ends, and before the main looper runs anything it posted,
		// the grid and its adapter must still agree on the count.
		assertEquals(grid.getCount(), grid.getAdapter().getCount());
		// The loaded list arrives through posted work, so the main looper is idled until all three
		// saves appear or five seconds pass.
		for (long end = System.currentTimeMillis() + 5000; grid.getCount() < 3 && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(third.getPath(), grid.getItemAtPosition(0));
		assertEquals(second.getPath(), grid.getItemAtPosition(1));
		assertEquals(first.getPath(), grid.getItemAtPosition(2));

		// Position 2 is the oldest save, so the viewer must receive the whole list plus the index
		// that points at the first file.
		grid.performItemClick(null, 2, 2);
		Intent view = shadowOf(gallery).getNextStartedActivity();
		assertEquals(first.getPath(), view.getStringArrayListExtra("images").get(view.getIntExtra("index", -1)));
		ImageView viewer = (ImageView) content(Robolectric.buildActivity(ViewerActivity.class, view).setup().get());
		assertEquals(BitmapFactory.decodeFile(first.getPath()).getWidth(), viewer.getDrawable().getIntrinsicWidth());

		// Long-pressing position 0, the newest save, opens a menu: item 2 shares through a
		// chooser, and item 1 deletes the file and shrinks the grid to two.
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertNotNull(shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT));
		grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(third.exists());
		assertEquals(2, grid.getCount());

		// opened from the capture screen, New goes back there
		gallery.onNew(null);
		// Opened from the capture screen, the intent carries no "new" extra, so New only finishes
		// the gallery and starts nothing.
		assertTrue(gallery.isFinishing());
		assertNull(shadowOf(gallery).getNextStartedActivity());
	}

	@Test
	public void startScreenLinks() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.onGallery(null);
		GalleryViewActivity gallery = Robolectric.buildActivity(GalleryViewActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Opened from the start screen with the "new" extra, New starts MainActivity instead.
		gallery.onNew(null);
		assertEquals(MainActivity.class.getName(),
				shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());

		main.onMore(null);
		// AppFactory starts activities from the application context, so they are recorded on the
		// application's shadow rather than on the activity's.
		assertEquals("market", shadowOf(main.getApplication()).getNextStartedActivity().getData().getScheme());
		main.onShareApp(null);
		Intent share = shadowOf(main.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.syrovio.studio"));
	}

	@Test
	public void rateDialogEveryThirdSaveUntilRated() {
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		for (int save = 1; save <= 6; save++) {
			// Saves 1 to 6 prompt only at 3 and 6, since shouldShowRateDialog prompts when the
			// running count is a multiple of 3.
			assertEquals(save % 3 == 0, CommonUtils.shouldShowRateDialog(activity));
		}
		// Rate on the sixth save's dialog stores the rated flag and opens this app's store page,
		// so saves 7 to 9 never prompt, not even the ninth.
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.syrovio.studio",
				shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
		for (int save = 7; save <= 9; save++) {
			assertFalse(CommonUtils.shouldShowRateDialog(activity));
		}
	}

	/**
	 * A solid yellow photo lets pixel checks tell the photo apart from the coloured frames.
	 */
	private static Uri photo(int width, int height) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.YELLOW);
		File file = File.createTempFile("photo", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return Uri.fromFile(file);
	}

	private static CaptureActivity capture() throws Exception {
		return Robolectric.buildActivity(CaptureActivity.class, new Intent().setData(photo(200, 200))).setup().get();
	}

	/**
	 * The content frame's first child is the view the activity passed to setContentView.
	 */
	private static View content(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * The first child of main_preview is the photo view whose image matrix the touch tests read.
	 */
	private static ImageView holder(Activity screen) {
		return (ImageView) ((FrameLayout) screen.findViewById(R.id.main_preview)).getChildAt(0);
	}

	private static float[] matrixOf(Activity screen) {
		float[] values = new float[9];
		holder(screen).getImageMatrix().getValues(values);
		return values;
	}

	/** Runs a save, waits for its "Picture saved" toast and returns the newest picture. */
	private static File save(Activity screen, Runnable action) throws Exception {
		// Counting toasts rather than reading the latest text still notices a save that repeats
		// the same message.
		int toasts = ShadowToast.shownToastCount();
		action.run();
		for (long end = System.currentTimeMillis() + 5000; ShadowToast.shownToastCount() == toasts
				&& System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		File newest = null;
		// getOutputMediaFile is used only for its parent folder; the file it names is never
		// created.
		for (File file : CommonUtils.getOutputMediaFile(screen).getParentFile().listFiles()) {
			// The name that sorts last is the newest save.
			if (newest == null || file.getName().compareTo(newest.getName()) > 0) {
				newest = file;
			}
		}
		return newest;
	}

	private static int overlayColor(Activity screen, int expected) throws Exception {
		ImageView overlay = screen.findViewById(R.id.view);
		int seen = 0;
		// Overlay frames load asynchronously, so pixel (0, 0) is polled until it shows the
		// expected colour or five seconds pass.
		for (long end = System.currentTimeMillis() + 5000; seen != expected && System.currentTimeMillis() < end;) {
			Thread.sleep(10);
			// Picasso hands on finished loads in batches after a delay on the paused clock
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			seen = ((BitmapDrawable) overlay.getDrawable()).getBitmap().getPixel(0, 0);
		}
		return seen;
	}

	private static void click(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the work the click posted, such as starting an activity or dismissing the
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(Activity screen, int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		// Pointer i gets id i and the coordinates (xy[2i], xy[2i + 1]).
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Dispatching through the activity lets the event reach whichever view lies under the
		// point, as a real touch would.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}
}

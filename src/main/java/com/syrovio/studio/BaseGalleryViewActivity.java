package com.syrovio.studio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ViewSwitcher;

import com.syrovio.studio.utils.CommonUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Grid of saved PNG and JPG images in the app's folder, newest first by reversed name order.
 */
public abstract class BaseGalleryViewActivity extends BaseActivity {
	private List<String> mImagePaths = new ArrayList<String>();
	private GridView myGrid;
	private Thread mThread;
	private File mDirectory;
	private ViewSwitcher mSwitcher;
	private LazyAdapter adapter;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_gallery);
        
        mSwitcher = findViewById(R.id.progressCenter);
        myGrid = findViewById(R.id.gridVphoto);
        adapter = new LazyAdapter(this, mImagePaths);
        
        // The switcher shows while the list is empty; child 1 is shown after loading, or when it fails.
        myGrid.setEmptyView(mSwitcher);
		myGrid.setLongClickable(true);
		myGrid.setAdapter(adapter);
		myGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				viewImage(position);

			}
		});
		myGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				showOption(position);
				return true;
			}
		});
		loadImages();
    }
	 @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any activity this screen started, whether viewer or share, shows an ad on return.
		showAds();
	}
	public void onNew(View view){
		// A new capture screen is opened only when this screen was launched with extras; it always
		// closes itself.
		if(getIntent().getExtras()!=null){
			startActivity(getCaptureIntent());
		}
		finish();
		
	}
	
	@Override
	protected void onDestroy() {
		try {
			if (mThread != null && mThread.isAlive()) {
				mThread.interrupt();
			}
		} catch (Exception e) {
		}		
		super.onDestroy();
	}
	public void loadImages() {

		mThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					// Folder name comes from resources, so it matches the folder the capture
					// screen saves into.
					mDirectory = new File(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ getResources().getString(R.string.folder_name));
					if( ! mDirectory.exists()){
						mDirectory.mkdirs();
					}
					
					if (!mDirectory.canRead())
						throw new Exception("Can't read this path");
					if (!mDirectory.isDirectory())
						throw new Exception("Path is a not a directory");

					// Null if the folder cannot be listed, which throws here and leaves the grid
					// empty.
					File[] files = mDirectory.listFiles();
					// Names are save times, so sorted by name they run oldest first.
					Arrays.sort(files);
					// Built apart; the list shared with the adapter changes only on the UI thread,
					// together with notifyDataSetChanged.
					final List<String> paths = new ArrayList<String>();
					for (File file : files) {
						if (file.isFile()
								&& (file.getName().endsWith(".png") || file
										.getName().endsWith(".jpg"))) {
							// scanned images
							paths.add(file.getAbsolutePath());
						}
					}
					// Reversed name order, newest first.
					Collections.reverse(paths);

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mImagePaths.clear();
							mImagePaths.addAll(paths);
							mSwitcher.setDisplayedChild(1);
							adapter.notifyDataSetChanged();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					// Loading ends here too, so the grid shows no pictures rather than loading forever.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mSwitcher.setDisplayedChild(1);
						}
					});
				}

			}
		});
		mThread.start();
	}

	public void showOption(final int current) {

		String[] menu = { "View", "Delete", "Share" };

		// Themed wrapper so the option list uses the app style.
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(this, R.style.AppTheme));

		builder.setItems(menu, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cases follow the menu array order: View, Delete, Share.
				switch (which) {
				case 0:
					viewImage(current);
					break;
				case 1:
					deleteFile(current);
					break;
				case 2:
					shareWall(current);
					break;
				}
			}
		});

		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				builder.create().show();
			}
		});

	}

	private void viewImage(int i) {
		Intent ii = getViewIntent();
		ii.putExtra("index", i);
		// Cast holds because the field is always an ArrayList.
		ii.putStringArrayListExtra("images", (ArrayList<String>) mImagePaths);
		startActivityForResult(ii,300);
	}

	public void deleteFile(int i) {
		if(adapter == null)return;
		
		File file = new File(mImagePaths.get(i));
		// The entry stays in the grid when the file cannot be deleted.
		if (file.delete()) {
			mImagePaths.remove(i);
			adapter.notifyDataSetChanged();
		}
	}

	public void shareWall(int i) {
		try {
			CommonUtils.onSharePicture(this, mImagePaths.get(i));

		} catch (Exception e) {
		}

	}

	protected abstract Intent getCaptureIntent();
	
	public abstract Intent getViewIntent();
}

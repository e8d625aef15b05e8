/*
 * Each grid position gets a square ImageView as wide as the GridView's column, and Picasso
 * decodes, resizes and centre-crops the file at that path into it.
 */
package com.syrovio.studio;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * Grid adapter over the gallery's own list of paths: square cells whose thumbnails Picasso loads
 * in the background.
 */
public class LazyAdapter extends BaseAdapter {
	private final Context mContext;
	private final List<String> mPaths;

	public LazyAdapter(Context context, List<String> paths) {
		mContext = context;
		// The list is kept by reference, not copied, so later changes to the caller's list show up
		// in getCount and getView.
		mPaths = paths;
	}

	@Override
	public int getCount() {
		return mPaths.size();
	}

	@Override
	public Object getItem(int position) {
		return mPaths.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		// The cast needs the parent to be a GridView; the width is read on every call, while a
		// reused cell keeps the size it was first made with.
		int size = ((GridView) parent).getColumnWidth();
		if (view == null) {
			view = new ImageView(mContext);
			view.setLayoutParams(new GridView.LayoutParams(size, size));
		}
		Picasso.with(mContext).load(new File(mPaths.get(position))).resize(size, size)
				.centerCrop().into(view);
		return view;
	}
}

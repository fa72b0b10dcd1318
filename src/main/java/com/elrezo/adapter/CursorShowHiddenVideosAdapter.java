/*
 * Shows a grid of hidden video thumbnails from a MediaStore video Cursor with a check box per
 * cell, checked by default. Unchecking a box adds the video's file path to pathList and its id, as
 * a string, to videoIDList; checking it again removes both, so the two lists change together.
 * bindView tags each box, fetches a micro thumbnail from MediaStore and passes it with the path to
 * MyImageLoader, then sets the box from pathList.
 */
package com.elrezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.bgi.magiccode.R;
import com.elrezo.imageloader.MyImageLoader;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @category Adapter for Show Hidden Videos
 */
public class CursorShowHiddenVideosAdapter extends CursorAdapter {

	private int scrollPosition;
	private Activity activity;
	private List<String> pathList;
	private List<String> videoIDList;
	/**
	 * A single slot holding the last non-null thumbnail fetched by any bind.
	 */
	private Bitmap[] thumbnails;
	private MyImageLoader myImageLoader;

	public CursorShowHiddenVideosAdapter(Context context, Cursor c) {
		super(context, c, true);
		this.activity = (Activity) context;

		this.myImageLoader = new MyImageLoader(activity);

		this.pathList = new ArrayList<String>();
		this.videoIDList = new ArrayList<String>();

		this.thumbnails = new Bitmap[1];
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		int position = cursor.getPosition();

		int video_column_index = cursor.getColumnIndex(MediaStore.Video.Media._ID);

		final ViewHolder holder = (ViewHolder) view.getTag();

		holder.checkbox.setTag(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
		// The id and position tags are stored as Strings, so code reading them must cast to
		// String, not Integer.
		holder.checkbox.setTag(R.id.id_video, "" + cursor.getInt(video_column_index));
		holder.checkbox.setTag(R.id.id_position, "" + position);
		holder.imageview.setId(position);

		holder.checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					cb.setChecked(true);
					pathList.remove(cb.getTag().toString());
					// remove matches by String equality, so an id string built from the same
					// column finds its entry.
					videoIDList.remove(cb.getTag(R.id.id_video));
				} else {
					cb.setChecked(false);
					pathList.add(cb.getTag().toString());
					videoIDList.add((String) cb.getTag(R.id.id_video));
				}
			}
		});

		// When this lookup returns null, the slot keeps the bitmap from an earlier row and that is
		// what goes to the loader; before any lookup succeeds it is null.
		Bitmap thumbBitmap = MediaStore.Video.Thumbnails.getThumbnail(activity.getApplicationContext().getContentResolver(),
				cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID)), MediaStore.Video.Thumbnails.MICRO_KIND, null);
		if (thumbBitmap != null) {
			thumbnails[0] = thumbBitmap;
		}
		myImageLoader.displayVideoThumbnail(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)),
				holder.imageview, AppUtils.dpToPix(activity, AppConstant.GRID_IMAGE_SIZE_DP), "", thumbnails[0], "video");

		// A path in pathList was unchecked earlier; every other row shows checked. setChecked here
		// does not fire the click listener.
		if (pathList.contains(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)))) {
			holder.checkbox.setChecked(false);
		} else {
			holder.checkbox.setChecked(true);
		}

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		LayoutInflater inflater = LayoutInflater.from(context);
		final ViewGroup viewGroup = (ViewGroup) inflater.inflate(R.layout.galleryitem, parent, false);
		ViewHolder holder = new ViewHolder();
		holder.imageview = (ImageView) viewGroup.findViewById(R.id.thumbImage);
		holder.checkbox = (CheckBox) viewGroup.findViewById(R.id.itemCheckBox);
		viewGroup.setTag(holder);
		return viewGroup;
	}

	private static class ViewHolder {
		ImageView imageview;
		CheckBox checkbox;
	}

	public List<String> getSelectedPathList() {
		return pathList;
	}

	public List<String> getVideoIDList() {
		return videoIDList;
	}

	public int getScrollPosition() {
		return scrollPosition;
	}

}

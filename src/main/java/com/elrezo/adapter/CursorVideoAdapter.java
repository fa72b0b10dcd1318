/*
 * Binds rows of a MediaStore video cursor to grid cells that show a micro thumbnail and a
 * checkbox, and tracks which videos the user has ticked. newView inflates a cell and stores its
 * holder as the view tag. bindView reads the row's data path and _ID, tags the checkbox with them
 * and the cursor position, and restores the tick from pathList because cells are recycled. The
 * click listener keeps pathList and videoIDList in step and records the last ticked position,
 * which callers read back through the getters.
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

public class CursorVideoAdapter extends CursorAdapter {

	private Activity activity;
	private List<String> pathList;
	private List<String> videoIDList;
	private int scrollPosition;
	private MyImageLoader myImageLoader;
	/**
	 * Single slot holding the most recent non-null thumbnail; when getThumbnail returns null, the
	 * bitmap from an earlier bind is passed to the image loader instead.
	 */
	private Bitmap[] thumbnails;

	public CursorVideoAdapter(Context context, Cursor c) {
		// true turns on CursorAdapter auto-requery when the cursor's content changes.
		super(context, c, true);
		activity = (Activity) context;
		myImageLoader = new MyImageLoader(activity);
		pathList = new ArrayList<String>();
		videoIDList = new ArrayList<String>();
		thumbnails = new Bitmap[1];
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		final int position = cursor.getPosition();
		final ViewHolder holder = (ViewHolder) view.getTag();

		String videoPath = cursor.getString(cursor
				.getColumnIndex(MediaStore.MediaColumns.DATA));
		int videoId = cursor.getInt(cursor
				.getColumnIndex(MediaStore.MediaColumns._ID));

		holder.checkbox.setTag(videoPath);
		// The id is stored as a String so that the remove in onClick matches the String entries in
		// videoIDList by equals.
		holder.checkbox.setTag(R.id.id_video, videoId + "");
		holder.checkbox.setTag(R.id.id_position, position);
		holder.imageview.setId(position);
		// A new listener is made on each bind so it closes over this row's holder; the lists
		// change only when the user clicks.
		holder.checkbox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CheckBox checkbox = (CheckBox) view;
				if (checkbox.isChecked()) {
					checkbox.setChecked(true);
					pathList.add(checkbox.getTag().toString());
					videoIDList.add((String) checkbox.getTag(R.id.id_video));
					scrollPosition = (Integer) holder.checkbox
							.getTag(R.id.id_position);
				} else {
					checkbox.setChecked(false);
					pathList.remove(checkbox.getTag().toString());
					videoIDList.remove(checkbox.getTag(R.id.id_video));
				}
			}
		});
		Bitmap thumbBitmap = MediaStore.Video.Thumbnails
				.getThumbnail(activity.getApplicationContext()
						.getContentResolver(), videoId,
						MediaStore.Video.Thumbnails.MICRO_KIND, null);
		if (thumbBitmap != null)
			thumbnails[0] = thumbBitmap;

		myImageLoader
				.displayVideoThumbnail(videoPath, holder.imageview,
						AppUtils.dpToPix(activity, AppConstant.GRID_IMAGE_SIZE_DP), "", thumbnails[0],
						"video");
		// Restores the tick from pathList, since a recycled cell may still show another video's
		// state; setChecked does not fire the click listener, so the lists stay unchanged.
		if (pathList.contains(videoPath))
			holder.checkbox.setChecked(true);
		else
			holder.checkbox.setChecked(false);

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ViewGroup gridviewGroup = (ViewGroup) LayoutInflater.from(context)
				.inflate(R.layout.galleryitem, null);
		ViewHolder holder = new ViewHolder();
		holder.imageview = (ImageView) gridviewGroup
				.findViewById(R.id.thumbImage);
		holder.checkbox = (CheckBox) gridviewGroup
				.findViewById(R.id.itemCheckBox);
		gridviewGroup.setTag(holder);
		return gridviewGroup;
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

	private static class ViewHolder {
		CheckBox checkbox;
		ImageView imageview;
	}

}

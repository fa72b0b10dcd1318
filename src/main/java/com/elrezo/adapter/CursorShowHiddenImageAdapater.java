/*
 * Shows a grid of hidden image thumbnails from a MediaStore Cursor with a check box per cell,
 * every box checked by default. pathList holds the file paths the user has unchecked, so clearing
 * a box adds its path and checking it again removes the path. bindView tags each box with its path
 * and position, draws the thumbnail through MyImageLoader and sets the box from pathList.
 */
package com.elrezo.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.bgi.magiccode.R;
import com.elrezo.imageloader.MyImageLoader;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @category Adapter for Show Hidden Image
 */
public class CursorShowHiddenImageAdapater extends CursorAdapter {

	private Activity activity;
	private List<String> pathList;
	private int scrollposition;
	private MyImageLoader myImageLoader;

	public CursorShowHiddenImageAdapater(Context context, Cursor c, GridView imageVideoGridView) {
		super(context, c, true);

		// The context must be an Activity, or this cast throws ClassCastException.
		this.activity = (Activity) context;

		this.myImageLoader = new MyImageLoader(activity);

		this.pathList = new ArrayList<String>();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {

		int position = cursor.getPosition();

		final ViewHolder holder = (ViewHolder) view.getTag();

		holder.checkbox.setTag(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
		holder.checkbox.setTag(R.id.id_position, position);
		holder.imageview.setTag(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));

		// An OnClickListener fires only on user clicks, after the box has toggled, so isChecked
		// gives the new state; the setChecked calls later in binding do not reach this listener
		// and leave pathList unchanged.
		holder.checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckBox cb = (CheckBox) v;
				if (cb.isChecked()) {
					cb.setChecked(true);
					pathList.remove(cb.getTag().toString());
					// Records the cursor position of the row most recently re-checked.
					scrollposition = (Integer) holder.checkbox.getTag(R.id.id_position);
				} else {
					cb.setChecked(false);
					pathList.add(cb.getTag().toString());
				}
			}
		});

		myImageLoader.displayImage(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)),
				holder.imageview, AppUtils.dpToPix(activity, AppConstant.GRID_IMAGE_SIZE_DP), "multiphotoselect");

		if (pathList.contains(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)))) {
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

	public int getScrollPositon() {
		return scrollposition;
	}

	/**
	 * Follows the same inverted rule as the clicks: true removes the path from the unchecked list,
	 * false adds it.
	 */
	public void updatePathList(String uri, Boolean checkedStatus) {
		if (checkedStatus) {
			pathList.remove(uri);
		} else {
			pathList.add(uri);
		}
	}

}

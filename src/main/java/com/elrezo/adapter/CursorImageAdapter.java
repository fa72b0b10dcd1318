/*
 * Shows a grid of image thumbnails from a MediaStore image Cursor, each with a check box for
 * picking images. bindView builds an ImageFileInfo from the current row, restores the box from
 * pathList and asks MyImageLoader to draw the thumbnail at the grid size. Checking a box adds its
 * ImageFileInfo to pathList and records that row's position; unchecking removes it. updatePathList
 * changes the same list from outside, and getSelectedPathList and getScrollPositon read the
 * results.
 */
package com.elrezo.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bgi.magiccode.R;
import com.elrezo.bean.ImageFileInfo;
import com.elrezo.imageloader.MyImageLoader;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @category Cursor Adapter to List Images
 */
@SuppressWarnings("deprecation")
public class CursorImageAdapter extends CursorAdapter implements CompoundButton.OnCheckedChangeListener {

	/**
	 * Cursor position of the most recently checked image; unchecking does not reset it.
	 */
	private int scrollposition;
	private final MyImageLoader myImageLoader;
	private final ArrayList<ImageFileInfo> pathList;

	public CursorImageAdapter(Context context, Cursor c) {
		super(context, c, true);
		myImageLoader = new MyImageLoader(context);
		this.pathList = new ArrayList<ImageFileInfo>();
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		int position = cursor.getPosition();
		ViewHolder holder = (ViewHolder) view.getTag();

		// A new ImageFileInfo is built on each bind, so whether the box shows checked depends on
		// how ImageFileInfo defines equality for contains.
		ImageFileInfo imageFileInfo = new ImageFileInfo();

		String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
		imageFileInfo.imagePath = path;
		imageFileInfo.imageId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media._ID));
		imageFileInfo.imageName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
		imageFileInfo.imageDescription = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DESCRIPTION));

		holder.checkbox.setTag(imageFileInfo);
		holder.checkbox.setTag(R.id.id_position, position);
		// The listener is detached while the saved state is applied, so restoring a recycled
		// cell's box does not add or remove list entries.
		holder.checkbox.setOnCheckedChangeListener(null);
		holder.checkbox.setChecked(pathList.contains(imageFileInfo));
		holder.checkbox.setOnCheckedChangeListener(this);

		myImageLoader.displayImage(path, holder.imageview, AppUtils.dpToPix(context, AppConstant.GRID_IMAGE_SIZE_DP), "multiphotoselect");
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

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		final ImageFileInfo fileInfo = (ImageFileInfo) buttonView.getTag();
		if (isChecked) {
			pathList.add(fileInfo);
			this.scrollposition = (Integer) buttonView.getTag(R.id.id_position);
		} else {
			pathList.remove(fileInfo);
		}

	}

	public List<ImageFileInfo> getSelectedPathList() {
		return pathList;
	}

	public int getScrollPositon() {
		return this.scrollposition;
	}

	/**
	 * Adds without a duplicate check, so adding an item that is already listed puts it in twice;
	 * remove drops one occurrence.
	 */
	public void updatePathList(ImageFileInfo mediaFileInfo, boolean checkedStatus) {
		if (checkedStatus) {
			pathList.add(mediaFileInfo);
		} else {
			pathList.remove(mediaFileInfo);
		}
	}

}

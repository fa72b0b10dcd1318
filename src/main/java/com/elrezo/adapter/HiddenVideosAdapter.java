package com.elrezo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bgi.magiccode.R;
import com.elrezo.bean.HiddenVideoBean;
import com.elrezo.imageloader.MyImageLoader;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to show hidden videos.
 * 
 */
public class HiddenVideosAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Rows are path strings. The beans list maps those paths back to beans through
	 * getRenamedFilePath.
	 */
	private final ArrayList<String> hiddenVideosList;
	private final List<HiddenVideoBean> hiddenVideoBeansList;
	/**
	 * Holds the paths whose check box is cleared. Boxes start checked, so this list starts empty.
	 */
	private final ArrayList<String> selectedVideos;
	private final MyImageLoader imageLoader;
	private int scrollPosition;

	/**
	 * Instantiates a new hidden videos adapter.
	 * 
	 * @param context
	 *            the context
	 * @param hiddenVideosList
	 *            the hidden videos list
	 * @param hiddenVideoBeansList
	 *            the hidden video beans list
	 */
	public HiddenVideosAdapter(Context context,
			ArrayList<String> hiddenVideosList,
			List<HiddenVideoBean> hiddenVideoBeansList) {
		this.hiddenVideosList = hiddenVideosList;
		this.hiddenVideoBeansList = hiddenVideoBeansList;
		selectedVideos = new ArrayList<String>();
		imageLoader = new MyImageLoader(context);
	}

	@Override
	public int getCount() {
		return hiddenVideosList.size();
	}

	@Override
	public String getItem(int position) {
		return hiddenVideosList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.galleryitem, parent, false);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.thumbImage);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.itemCheckBox);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String videoPath = getItem(position);
		/*
		 * Set-up Item UI and Populate Data
		 */
		holder.checkBox.setTag(position);
		/*
		 * Clear Previous OnCheckedChangeListener to prevent it getting
		 * triggered while calling setChecked.
		 */
		holder.checkBox.setOnCheckedChangeListener(null);
		// Checked unless the path is in selectedVideos.
		holder.checkBox.setChecked(!selectedVideos.contains(videoPath));
		holder.checkBox.setOnCheckedChangeListener(this);

		imageLoader.displayVideoThumbnail(holder.imageView, videoPath, -2,
				AppUtils.dpToPix(parent.getContext(), AppConstant.GRID_IMAGE_SIZE_DP), null, "");

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The plain tag holds the row position as an Integer, set in getView.
		int position = (Integer) buttonView.getTag();
		String videoPath = getItem(position);
		if (isChecked) {
			// The scroll position is recorded only when a box becomes checked.
			selectedVideos.remove(videoPath);
			scrollPosition = position;
		} else {
			selectedVideos.add(videoPath);
		}
	}

	/**
	 * Removes the given videos from the adapter lists and refreshes the view.
	 * 
	 * @param videosList
	 *            the videos to remove
	 */
	public void removeVideos(ArrayList<HiddenVideoBean> videosList) {
		// A null or empty argument returns without a refresh.
		if (videosList == null || videosList.isEmpty())
			return;

		// Beans are removed by equals. The path lists are then cleared by renamed path, so row
		// strings must be renamed paths to match.
		hiddenVideoBeansList.removeAll(videosList);
		for (HiddenVideoBean video : videosList) {
			selectedVideos.remove(video.getRenamedFilePath());
			hiddenVideosList.remove(video.getRenamedFilePath());
		}
		notifyDataSetChanged();
	}

	/**
	 * Gets the selected videos.
	 * 
	 * @return the selected videos
	 */
	public ArrayList<HiddenVideoBean> getSelectedVideos() {

		ArrayList<HiddenVideoBean> videoList;
		// Returns null rather than an empty list when selectedVideos is empty, so callers must
		// null-check.
		if (selectedVideos.isEmpty()) {
			videoList = null;
		} else {
			videoList = new ArrayList<HiddenVideoBean>(selectedVideos.size());
			// Result order follows hiddenVideoBeansList, not the order of selection. Beans whose
			// renamed path is absent are skipped.
			for (HiddenVideoBean video : hiddenVideoBeansList) {
				String videoPath = video.getRenamedFilePath();
				if (selectedVideos.contains(videoPath)) {
					videoList.add(video);
				}
			}
		}
		return videoList;
	}

	/**
	 * Returns last Scrolled position.
	 * 
	 * @return scrollPosition
	 */
	public int getScrollPosition() {
		return scrollPosition;
	}

	/**
	 * The Class ViewHolder.
	 */
	private static class ViewHolder {

		/** The imageView. */
		ImageView imageView;

		/** The checkBox. */
		CheckBox checkBox;

		/**
		 * Instantiates a new view holder.
		 */
		ViewHolder() {
		}

	}

}

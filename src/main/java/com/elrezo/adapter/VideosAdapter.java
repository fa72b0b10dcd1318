package com.elrezo.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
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

/**
 * Adapter which shows videos that can be selected for hiding.
 * 
 */
public class VideosAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {

	private final MyImageLoader imageLoader;
	private final ArrayList<HiddenVideoBean> videosList;
	/**
	 * Keyed by adapter position, not by video. A value of true means checked.
	 */
	private final SparseBooleanArray selectedVideos;
	private int scrollPosition;

	/**
	 * Instantiates a new video adapter.
	 * 
	 * @param context
	 *            the context
	 * @param videosList
	 *            the videos list
	 */
	public VideosAdapter(Context context, ArrayList<HiddenVideoBean> videosList) {
		this.videosList = videosList;
		selectedVideos = new SparseBooleanArray();
		imageLoader = new MyImageLoader(context);
	}

	@Override
	public int getCount() {
		return videosList.size();
	}

	@Override
	public HiddenVideoBean getItem(int position) {
		return videosList.get(position);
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

		HiddenVideoBean hiddenVideoBean = getItem(position);

		/*
		 * Set-up Item UI and Populate Data
		 */
		holder.checkBox.setTag(R.id.id_position, position);
		/*
		 * Clear Previous OnCheckedChangeListener to prevent it getting
		 * triggered while calling setChecked.
		 */
		holder.checkBox.setOnCheckedChangeListener(null);
		// SparseBooleanArray.get returns false for a position never touched, so boxes start
		// unchecked.
		holder.checkBox.setChecked(selectedVideos.get(position));
		holder.checkBox.setOnCheckedChangeListener(this);

		imageLoader.displayVideoThumbnail(holder.imageView,
				hiddenVideoBean.getPath(), hiddenVideoBean.getVideoId(),
				AppUtils.dpToPix(parent.getContext(), AppConstant.GRID_IMAGE_SIZE_DP), null, "video");

		return convertView;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int position = (Integer) buttonView.getTag(R.id.id_position);
		// Unchecking stores false rather than deleting the key, so getSelectedVideos has to filter
		// on the value. append acts like put when the key is not the largest.
		selectedVideos.append(position, isChecked);
		if (isChecked) {
			// The scroll position is recorded only when a box becomes checked.
			scrollPosition = position;
		}
	}

	/**
	 * Returns last scrolled position.
	 * 
	 * @return scrollPosition
	 */
	public int getScrollPosition() {
		return scrollPosition;
	}

	/**
	 * Removes selected videos from {@link VideosAdapter#videosList} and calls
	 * {@link VideosAdapter#notifyDataSetChanged()}
	 * 
	 * @param videos
	 *            the videos
	 */
	public void removeVideos(ArrayList<HiddenVideoBean> videos) {

		// Positions shift after removal, so the whole position-keyed selection is cleared.
		videosList.removeAll(videos);
		selectedVideos.clear();
		notifyDataSetChanged();
	}

	/**
	 * Returns a list of all the selected videos.
	 * 
	 * @return the selected videos
	 */
	public ArrayList<HiddenVideoBean> getSelectedVideos() {

		int size = selectedVideos.size();
		ArrayList<HiddenVideoBean> selectedVideosList = new ArrayList<HiddenVideoBean>();
		for (int i = 0; i < size; i++) {
			if (selectedVideos.valueAt(i)) {
				int key = selectedVideos.keyAt(i);
				// The key is a position, which is valid only while videosList is unchanged since
				// selection. Results come in ascending position order, and an empty list is
				// returned rather than null.
				selectedVideosList.add(videosList.get(key));
			}
		}
		return selectedVideosList;
	}

	/**
	 * The Class ViewHolder.
	 */
	private static class ViewHolder {

		/** The imageview. */
		ImageView imageView;

		/** The checkbox. */
		CheckBox checkBox;

		/**
		 * Instantiates a new view holder.
		 */
		ViewHolder() {
		}
	}

}

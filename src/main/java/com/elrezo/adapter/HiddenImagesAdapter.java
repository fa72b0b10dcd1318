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
import com.elrezo.bean.ImagePathBean;
import com.elrezo.imageloader.MyImageLoader;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to show hidden images using {@link ImagePathBean} for the encrypted
 * and original file paths.
 * 
 */
public class HiddenImagesAdapter extends BaseAdapter implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * pathList holds the beans whose check box is cleared. Boxes start checked, so an empty
	 * pathList means every row is checked.
	 */
	private final List<ImagePathBean> imagesList;
	private final List<ImagePathBean> pathList;
	private final MyImageLoader imageLoader;
	private int scrollPosition;

	/**
	 * Instantiates a new hidden images adapter.
	 * 
	 * @param context
	 *            the context
	 * @param imagesList
	 *            the images list
	 */
	public HiddenImagesAdapter(Context context, List<ImagePathBean> imagesList) {
		this.imagesList = imagesList;
		pathList = new ArrayList<ImagePathBean>();
		imageLoader = new MyImageLoader(context);
	}

	@Override
	public int getCount() {
		return imagesList.size();
	}

	@Override
	public ImagePathBean getItem(int index) {
		return imagesList.get(index);
	}

	@Override
	public long getItemId(int index) {
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.galleryitem, parent, false);
			holder = new ViewHolder();
			holder.imageview = (ImageView) view.findViewById(R.id.thumbImage);
			holder.checkbox = (CheckBox) view.findViewById(R.id.itemCheckBox);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		ImagePathBean imageToDecrypt = getItem(position);

		/*
		 * Set-up Item UI and Populate Data
		 */
		holder.checkbox.setTag(R.id.id_position, position);
		// The listener is detached first so that setChecked on a recycled view does not fire
		// onCheckedChanged and change pathList for another row.
		holder.checkbox.setOnCheckedChangeListener(null);
		// Checked unless the bean is in pathList, which is the inverse of the list's membership.
		holder.checkbox.setChecked(!pathList.contains(imageToDecrypt));
		holder.checkbox.setOnCheckedChangeListener(this);

		holder.imageview.setTag(imageToDecrypt.getEncryptedPath());
		imageLoader.displayImage(holder.imageview,
				imageToDecrypt.getEncryptedPath(),
				AppUtils.dpToPix(parent.getContext(), AppConstant.GRID_IMAGE_SIZE_DP));
		return view;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The position comes from the keyed tag set in getView.
		int position = (Integer) buttonView.getTag(R.id.id_position);
		ImagePathBean bean = getItem(position);
		if (isChecked) {
			// Removal uses ImagePathBean equality and drops only the first match.
			pathList.remove(bean);
			// The scroll position is recorded only when a box becomes checked.
			scrollPosition = position;
		} else {
			pathList.add(bean);
		}
	}

	/**
	 * Returns last scrolled position.
	 * 
	 * @return scrollPosition
	 */
	public int getScrollPositon() {
		return scrollPosition;
	}

	/**
	 * Gets the selected path list.
	 * 
	 * @return List of ImagePathBean {@link ImagePathBean}.
	 */
	public List<ImagePathBean> getSelectedPathList() {
		return pathList;
	}

	/**
	 * Updates the selected path list for the image with the given path.
	 * 
	 * @param uri
	 *            the uri
	 * @param checkedStatus
	 *            the checked status
	 */
	public void updatePathList(String uri, boolean checkedStatus) {

		// A null or empty list leaves pathList unchanged.
		if (imagesList == null || imagesList.isEmpty())
			return;

		ImagePathBean matchingBean = null;
		int N = imagesList.size();
		// Linear search on getPath(), not the encrypted path. The first match wins, and no match
		// changes nothing.
		for (int i = 0; i < N; i++) {
			ImagePathBean pathBean = imagesList.get(i);
			if (pathBean.getPath().equals(uri)) {
				matchingBean = pathBean;
				break;
			}
		}

		if (matchingBean != null) {
			// Same inverted rule as onCheckedChanged: checked removes the bean and unchecked adds
			// it.
			if (checkedStatus)
				pathList.remove(matchingBean);
			else
				pathList.add(matchingBean);
		}
	}

	/**
	 * Removes the given images from the list and refreshes the view.
	 * 
	 * @param list
	 *            the images to remove
	 */
	public void removeAndUpdate(List<ImagePathBean> list) {
		if (imagesList == null || imagesList.isEmpty())
			return;
		// Matches by equals and then refreshes. pathList is not touched here.
		imagesList.removeAll(list);
		notifyDataSetChanged();
	}

	/**
	 * The Class ViewHolder.
	 */
	private static class ViewHolder {

		/** The imageview. */
		ImageView imageview;

		/** The checkbox. */
		CheckBox checkbox;

		/**
		 * Instantiates a new view holder.
		 */
		ViewHolder() {
		}
	}

}

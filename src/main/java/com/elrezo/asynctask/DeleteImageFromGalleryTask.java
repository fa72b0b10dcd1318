/*
 * Removes the given images from the device. Each file at its original path is deleted if it
 * exists, and its media-provider entry is removed by image name. A single scan broadcast for the
 * external storage root follows. Afterwards, the photos-hidden flag is set when the list was not
 * empty.
 */
package com.elrezo.asynctask;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.elrezo.bean.ImagePathBean;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeleteImageFromGalleryTask extends
		AsyncTask<String, Void, String> {
	private List<ImagePathBean> imgaPathBeansList;
	private Context context;

	public DeleteImageFromGalleryTask(List<ImagePathBean> mediaFileInfoList,
			Context context) {
		// The list itself is copied, though the beans in it are shared. Adding or removing entries
		// in the caller's list after construction does not change what this task processes.
		imgaPathBeansList = new ArrayList<ImagePathBean>();
		imgaPathBeansList.addAll(mediaFileInfoList);
		this.context = context;
	}

	@Override
	protected String doInBackground(String... params) {
		deleteImageFromGallery(imgaPathBeansList);
		return null;
	}

	private void deleteImageFromGallery(List<ImagePathBean> imagePathBeanList) {
		for (int i = 0, size = imagePathBeanList.size(); i < size; i++) {
			ImagePathBean image = imagePathBeanList.get(i);
			File file = new File(image.getPath());
			// A file that is already missing is skipped, but its media-provider entry is still
			// removed.
			if (file.isFile()) {
				file.delete();
			}
			AppUtils.deleteImageFromMediaProvider(context,
					image.getImageName());
		}
		context.sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
						.parse("file://"
								+ Environment
										.getExternalStorageDirectory())));
	}

	@Override
	protected void onPostExecute(String result) {
		// The check uses the copied list, so an empty input leaves the photos-hidden flag
		// untouched.
		if (imgaPathBeansList.size() != 0) {
			MySharedPrefrences.getInstance(context)
					.setIsPhotosHiddenFromGallery(true);
		}
		super.onPostExecute(result);
	}
}

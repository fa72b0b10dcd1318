/*
 * Finishes hiding images that have already been encrypted. It deletes each original file and
 * removes its media-provider entry, then sends one scan broadcast. onPostExecute starts
 * LockScreenService right away when the service is not running and the app is enabled. It also
 * schedules, for 8000 ms later, a toast, dialog dismissal, the photos-hidden flag and a
 * ShowHiddenPhotosFragment refresh. The toast and the flag happen only when doInBackground
 * returned "" rather than null.
 */
package com.elrezo.asynctask;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.bgi.magiccode.R;
import com.elrezo.bean.ImagePathBean;
import com.elrezo.fragments.ShowHiddenPhotosFragment;
import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.io.File;
import java.util.List;

public class HideImagesFromGalleryByDeletingTask extends
		AsyncTask<String, Void, String> {
	private Activity activity;
	private List<ImagePathBean> imagePathBeanList;
	private ProgressDialog dialog;
	private Fragment fragment;

	public HideImagesFromGalleryByDeletingTask(Activity activity,
			List<ImagePathBean> imagePathList, Fragment fragment) {
		this.activity = activity;
		this.fragment = fragment;
		// The caller's list is kept without copying, so changes the caller makes before the
		// background step runs are seen here.
		imagePathBeanList = imagePathList;
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setCancelable(false);
		dialog.setMessage("Please Wait...");
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			// An exception stops deletion at the failing image and leaves the later images in
			// place. onPostExecute still runs, but on the null result neither tells of success
			// nor sets the photos-hidden flag.
			deleteImageFromGallery(imagePathBeanList);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return "";
	}

	/**
	 * method to delete image from gallery
	 * 
	 * @param imagePathBeanList
	 *            List<ImagePathBean>
	 */
	private void deleteImageFromGallery(List<ImagePathBean> imagePathBeanList) {
		final int N = imagePathBeanList.size();
		for (int i = 0; i < N; i++) {
			ImagePathBean imagePath = imagePathBeanList.get(i);
			// The path is the image's original location, not its encrypted copy.
			File file = new File(imagePath.getPath());
			if (file.isFile()) {
				file.delete();
			}
			// Entries are removed by image name through the application context, so this step does
			// not depend on the activity still being alive.
			AppUtils.deleteImageFromMediaProvider(
					activity.getApplicationContext(), imagePath.getImageName());
		}
		activity.getApplicationContext()
				.sendBroadcast(
						new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
								.parse("file://"
										+ Environment
												.getExternalStorageDirectory())));
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The dialog stays on screen during the 8000 ms delay, and the runnable reads result as
		// captured at this point.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				// The toast is shown outside the try, so an exception from it would skip
				// dismissal, the flag and the refresh.
				if (result != null)
					AppUtils.showToast(activity,
							R.string.photos_hidden_from_gallery);
				try {
					if (dialog.isShowing()) {
						dialog.dismiss();
					}
					if (result != null)
						MySharedPrefrences.getInstance(activity)
						.setIsPhotosHiddenFromGallery(true);
					// The fragment is refreshed whether or not deletion succeeded.
					if (fragment instanceof ShowHiddenPhotosFragment) {
						((ShowHiddenPhotosFragment) fragment).setPhotos();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 8000);
		// This check runs right away, not after the delay.
		if (!AppUtils.checkIsLockScreenServiceRunning(activity)
				&& MySharedPrefrences.getInstance(
						activity.getApplicationContext()).isAppEnabled()) {
			activity.startService(new Intent(
					activity, LockScreenService.class));
		}
	}
}

/*
 * Shows a progress dialog that cannot be cancelled and runs a background step that returns at
 * once. Everything visible happens 5000 ms after that, in performNotifyGridViewFunction. It closes
 * the dialog, sets the videos-hidden flag to true and asks a ShowHiddenPhotosFragment to reload
 * its videos. It then starts LockScreenService if the service is not running and the app is
 * enabled.
 */
package com.elrezo.asynctask;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;

import com.elrezo.bean.HiddenVideoBean;
import com.elrezo.fragments.ShowHiddenPhotosFragment;
import com.elrezo.helpers.VideoHelper;
import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.util.List;

public class HideVideoFrommGalleryByRenamingVideoToDataAsyncTask extends
		AsyncTask<String, Void, Void> {
	private Context context;
	private VideoHelper videoHandler;
	private Fragment fragment;
	private int size = 0;
	private List<HiddenVideoBean> hiddenVideoBeanList;
	private ProgressDialog dialog;

	public HideVideoFrommGalleryByRenamingVideoToDataAsyncTask(
			Context context, Fragment fragment,
			List<HiddenVideoBean> hiddenVideoBeanList) {
		this.context = context;
		this.fragment = fragment;
		videoHandler = new VideoHelper(context);
		this.hiddenVideoBeanList = hiddenVideoBeanList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage("Please Wait...");
		dialog.show();
	}

	@Override
	protected Void doInBackground(String... params) {
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// The dialog stays up for the full 5000 ms delay before anything else happens.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				performNotifyGridViewFunction();
			}
		}, 5000);
	}

	private void performNotifyGridViewFunction() {
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The flag is set to true no matter what hiddenVideoBeanList holds, even if it is
			// empty.
			MySharedPrefrences.getInstance(
					context)
					.setIsVideosHiddenFromGallery(true);
			// Other fragment types get no refresh, but the flag is still set.
			if (fragment instanceof ShowHiddenPhotosFragment) {
				((ShowHiddenPhotosFragment) fragment)
						.setVideos();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This check sits outside the try, so an exception in dismissal, the flag or the refresh
		// does not skip the service start.
		if (!AppUtils.checkIsLockScreenServiceRunning(context)
				&& MySharedPrefrences.getInstance(context)
						.isAppEnabled()) {
			context.startService(new Intent(
					context, LockScreenService.class));
		}
	}
}

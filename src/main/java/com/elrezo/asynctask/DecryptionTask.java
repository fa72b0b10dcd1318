/*
 * Restores hidden images by decrypting each encrypted file back to its original path.
 * doInBackground calls the static decrypt for each ImagePathBean in list order. It returns false
 * at the first exception and true only when every image succeeds. onPostExecute schedules the UI
 * updates for 8000 ms later. It also starts LockScreenService right away when the service is not
 * running and the app is enabled.
 */
package com.elrezo.asynctask;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;

import com.elrezo.bean.ImagePathBean;
import com.elrezo.fragments.ShowHiddenPhotosFragment;
import com.elrezo.helpers.EncryptionDecryptionHelper;
import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class DecryptionTask extends AsyncTask<String, Void, Boolean> {
	private Context context;
	private Fragment fragment;
	private List<ImagePathBean> imagePathBeanList;
	private ProgressDialog dialog;

	public DecryptionTask(Context context, String isvideo, Fragment fragment,
			List<ImagePathBean> pathBeanList) {
		this.context = context;
		this.fragment = fragment;
		imagePathBeanList = pathBeanList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Only an Activity context gets a dialog. With any other context, dialog stays null, and
		// the null check in the delayed runnable skips dismissal.
		if (context instanceof Activity) {
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
			dialog.setMessage("Please Wait...");
			dialog.show();
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			final int N = imagePathBeanList.size();
			for (int i = 0; i < N; i++) {
				ImagePathBean image = imagePathBeanList.get(i);
				decrypt(context, image.getPath(), image.getEncryptedPath());
			}
			// After the loop, one scan broadcast covers the whole external storage root rather
			// than each file.
			context.sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
							.parse("file://"
									+ Environment.getExternalStorageDirectory())));
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception stops the loop and leaves the later images untouched.
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// Dismissing the dialog, clearing the photos-hidden flag (only when every image came back)
		// and refreshing the fragment all wait 8000 ms after the background work ends.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						// Setting the field to null means a second run of this block finds no
						// dialog to dismiss.
						dialog = null;
					}
					if (result)
						MySharedPrefrences.getInstance(context)
						.setIsPhotosHiddenFromGallery(false);
					if (fragment != null && fragment instanceof ShowHiddenPhotosFragment) {
						((ShowHiddenPhotosFragment) fragment).setPhotos();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 8000);
		// This check runs right away, not after the 8000 ms delay.
		if (!AppUtils.checkIsLockScreenServiceRunning(context)
				&& MySharedPrefrences.getInstance(context).isAppEnabled()) {
			context.startService(new Intent(context, LockScreenService.class));
		}
	}

	/**
	 * method to decrypt a image and save it to gallery
	 * 
	 * @param encrypPath
	 *            image encrypted path
	 * @throws Exception
	 */
	public static void decrypt(Context context, String path, String encrypPath)
			throws Exception {
		// The encrypted file is opened before anything at the original path is touched. So a
		// missing encrypted file throws FileNotFoundException and leaves the original path as it
		// was.
		FileInputStream fis = new FileInputStream(encrypPath);
		String decryptionPath = path;
		File f = new File(decryptionPath);
		// A file already at the original path is deleted and recreated, so the decrypted data
		// replaces it.
		if (f.isFile()) {
			f.delete();
		}
		FileOutputStream fos = null;
		try {
			f.createNewFile();
			fos = new FileOutputStream(decryptionPath);
			EncryptionDecryptionHelper.decrypt(AppConstant.ENCRYPTION_DECRYPTION_KEY, fis, fos);
		} catch (Throwable e) {
			e.printStackTrace();
			// The empty or partial file is removed, and the failure reaches the caller unscanned.
			f.delete();
			throw e;
		} finally {
			// The streams are closed whether decryption succeeds or throws. The output is flushed
			// first, and the input is closed last.
			if (fos != null) {
				fos.flush();
				fos.close();
			}
			fis.close();
		}
		// Only a successful decryption gets this far, so only restored files are scanned into the
		// gallery.
		MediaScannerConnection.scanFile(context,
				new String[] { f.getAbsolutePath() }, null, null);
	}

}

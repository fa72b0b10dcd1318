/*
 * Encrypts the selected images into a hidden folder on external storage and records each
 * successful one in the database. onPreExecute shows a dialog that cannot be cancelled.
 * doInBackground calls the static encrypt for each ImageFileInfo and collects the results through
 * setPath, and for guest users it also removes each encrypted image from the media provider. It
 * then saves the collected list in a single database call. doInBackground returns "" whether or
 * not it fails, and onPostExecute closes the dialog and asks a PhotoVideosFragment to refresh.
 */
package com.elrezo.asynctask;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;

import com.elrezo.bean.ImageFileInfo;
import com.elrezo.bean.ImagePathBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.fragments.PhotoVideosFragment;
import com.elrezo.helpers.EncryptionDecryptionHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class EncryptionTask extends AsyncTask<String, Void, String> implements
		DialogInterface.OnCancelListener {
	private Activity activity;
	private List<ImageFileInfo> imagePathList;
	private ProgressDialog dialog;
	private Fragment fragment;
	private List<ImagePathBean> imagePathBeanList;
	private DatabaseHelper databaseHelper;

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setCancelable(false);
		dialog.setMessage("Please Wait...");
		dialog.show();
		super.onPreExecute();
	}

	public EncryptionTask(Fragment fragment, Activity activity,
			List<ImageFileInfo> imagePathList) {
		this.activity = activity;
		this.fragment = fragment;
		databaseHelper = DatabaseHelper.getInstance(activity);
		this.imagePathList = imagePathList;
		imagePathBeanList = new ArrayList<ImagePathBean>();
	}

	@Override
	protected String doInBackground(String... params) {
		try {
			boolean isGuest=false;
			// user type 2 is the guest user
			if(MySharedPrefrences.getInstance(activity.getApplicationContext()).getUserType()==AppConstant.GUEST){
				isGuest=true;
			}
			for (int i = 0; i < imagePathList.size(); i++) {
				ImageFileInfo image = imagePathList.get(i);
				// encrypt returns null when encryption fails. That image is then neither recorded
				// nor removed from the media provider.
				String encryptionPath = encrypt(image);
				if (encryptionPath == null) continue;
				setPath(image, encryptionPath);
				if (isGuest) {
					boolean isSuccess = AppUtils
							.deleteImageFromMediaProvider(activity,
									image.imageName);
					System.out.println(isSuccess);
				}
			}
			// Saving happens once, after the loop. An exception thrown by encrypt outside its own
			// try, such as a missing source file, goes to the catch below and skips this save, so
			// images encrypted earlier in the same run are not recorded.
			databaseHelper.saveImagePathInfoBeanList(imagePathBeanList);
			return "";
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Each bean pairs the original path with the encrypted path, which is the pair DecryptionTask
	 * later uses to restore the file. The media id, name and description are copied as well.
	 */
	private void setPath(ImageFileInfo imageFileInfo, String encryptionPath) {
		ImagePathBean pathBean = new ImagePathBean();
		pathBean.setImageId(imageFileInfo.imageId);
		pathBean.setPath(imageFileInfo.imagePath);
		pathBean.setImageName(imageFileInfo.imageName);
		pathBean.setImageDescription(imageFileInfo.imageDescription);
		pathBean.setEncryptedPath(encryptionPath);
		imagePathBeanList.add(pathBean);
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			// The dialog is created in onPreExecute, and the catch keeps an error during dismissal
			// from stopping the fragment refresh.
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(fragment instanceof PhotoVideosFragment){
			((PhotoVideosFragment) fragment).notifyList();
		}
	}

	@Override
	public void onCancel(DialogInterface dialogInterface) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * method to encrypt a image
	 * 
	 * @param mediaFileInfo
	 *            image info holding the image path
	 * @throws Exception
	 */
	public static String encrypt(ImageFileInfo mediaFileInfo) throws Exception {
		String path = mediaFileInfo.imagePath;
		// Each file is named after the current time in milliseconds and the image's media id, so
		// images encrypted in the same millisecond get their own files. An existing file with the
		// same name is deleted and replaced.
		String fileName = System.currentTimeMillis() + "_" + mediaFileInfo.imageId;
		// The source is opened first, so a missing image throws before any folder or file is
		// created.
		FileInputStream fis = new FileInputStream(path);
		// For example, at time 1000 ms and image id 42, the target is "<external
		// storage>/.InvisibleApp/1000_42.data".
		String encryptionPath = Environment.getExternalStorageDirectory()
				+ File.separator + ".InvisibleApp"
				+ File.separator + fileName + ".data";
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ ".InvisibleApp");
		if (!file.exists()) {
			file.mkdirs();
		}
		// A .nomedia file tells Android's media scanner to skip the folder, so the encrypted files
		// stay out of the gallery.
		File noMediaFile = new File(file, ".nomedia");
		if (!noMediaFile.exists()) {
			noMediaFile.createNewFile();
		}
		File f = new File(encryptionPath);
		if (f.isFile()) {
			f.delete();
		}
		f.createNewFile();
		FileOutputStream fos = new FileOutputStream(encryptionPath);
		try {
			EncryptionDecryptionHelper.encrypt(AppConstant.ENCRYPTION_DECRYPTION_KEY, fis, fos);
			fos.flush();
			fos.close();
		} catch (Throwable e) {
			e.printStackTrace();
			// A null path tells doInBackground that this image failed. The file already created
			// here is not deleted.
			encryptionPath = null;
		} finally {
			fos.close();
			fis.close();
		}
		return encryptionPath;
	}
}

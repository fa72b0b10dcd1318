/*
 * Moves a batch of video files between their gallery path and their renamed path on the
 * IntentService worker thread, one intent at a time. When hiding, each file is copied to its
 * renamed path, and for non-master users its media entry is removed. When unhiding, each file is
 * copied back, and the renamed file and its media entry are removed. Every destination file is
 * rescanned. The database rows are then saved or deleted unless the move flag is set, and hiding
 * also records that videos are hidden from the gallery.
 */
package com.elrezo.services;

import android.app.IntentService;
import android.content.Intent;

import com.elrezo.bean.HiddenVideoBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;

import java.io.File;
import java.util.ArrayList;

public class MoveVideosService extends IntentService {
	
	public static final String KEY_VIDEOS_LIST = "videos_list";
	
	public static final String KEY_IS_HIDING = "is_hiding";
	
	public static final String KEY_IS_MOVING = "is_moving";
	
	public MoveVideosService() {
		super(MoveVideosService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		boolean isHiding = intent.getBooleanExtra(KEY_IS_HIDING, false);
		// A move only takes the hidden videos out of the gallery and back: their rows stay.
		boolean isMoving = intent.getBooleanExtra(KEY_IS_MOVING, false);
		ArrayList<HiddenVideoBean> videoBeans = intent.getParcelableArrayListExtra(KEY_VIDEOS_LIST);
		// A missing or empty list ends the call before any file, preference or database change.
		if(videoBeans == null || videoBeans.isEmpty()) {
			return;
		}
		ArrayList<String> videoPaths = new ArrayList<String>();
		for(HiddenVideoBean videoBean : videoBeans) {
			// The direction flag swaps source and destination: hiding copies path to renamed path,
			// and unhiding copies the other way.
			String sourceFilePath = isHiding ? videoBean.getPath() : videoBean.getRenamedFilePath();
			String destFilePath = isHiding ? videoBean.getRenamedFilePath() : videoBean.getPath();
			AppUtils.copyFile(sourceFilePath, destFilePath, true, "onHandleIntent");
			if(isHiding) {
				// A master user keeps the media entry, so only other users' videos vanish from the
				// gallery index.
				if(MySharedPrefrences.getInstance(getApplicationContext()).getUserType() != AppConstant.MASTER) {
					AppUtils.deleteVideoFromMediaProvider(getApplicationContext(), videoBean.getVideoId());
				}
				
			} else {
				// Original paths are collected here and used after the loop to delete the matching
				// database rows.
				videoPaths.add(videoBean.getPath());
				AppUtils.deleteVideoFromMediaProviderByPath(getApplicationContext(), sourceFilePath);
				boolean isSuccess = new File(sourceFilePath).delete();
				System.out.println(isSuccess);
			}
			File videoFile = new File(destFilePath);
			AppUtils.sendScanBroadcast(getApplicationContext(), videoFile);
		}
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		if(isHiding) {
			MySharedPrefrences.getInstance(getApplicationContext()).setIsVideosHiddenFromGallery(true);
			if(!isMoving)
				databaseHelper.saveHiddenVideoBeanList(videoBeans);
		} else if(!isMoving) {
			databaseHelper.deleteHiddenVideoBeanByPath(videoPaths);
		}
	}

}

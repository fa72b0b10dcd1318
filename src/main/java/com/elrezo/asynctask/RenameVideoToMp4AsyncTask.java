/*
 * Shows a blocking wait dialog, then, after a fixed delay, marks videos as no longer hidden from
 * the gallery and refreshes the hidden-media fragment. It also starts the lock screen service when
 * that service is down and the app is enabled. doInBackground only returns true, so all visible
 * effects come from onPreExecute and onPostExecute on the main thread.
 */
package com.elrezo.asynctask;

import android.app.Activity;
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

public class RenameVideoToMp4AsyncTask extends AsyncTask<String, Void, Boolean> {
    private Context context;
    private VideoHelper videoHandler;
    private ProgressDialog dialog;
    private Fragment fragment;
    private List<HiddenVideoBean> hiddenVideoBeanList;


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // A ProgressDialog needs an Activity to own its window, so with any other Context no
        // dialog is created and dialog stays null.
        if (context instanceof Activity) {
            dialog = new ProgressDialog(context);
            // Not cancelable, so the dialog stays up until the delayed runnable dismisses it.
            dialog.setCancelable(false);
            dialog.setMessage("Please Wait...");
            dialog.show();
        }
    }

    public RenameVideoToMp4AsyncTask(Context context, Fragment fragment,List<HiddenVideoBean> hiddenVideoBeanListCompelete) {
        this.context = context;
        this.fragment = fragment;
        videoHandler = new VideoHelper(context);
        hiddenVideoBeanList=hiddenVideoBeanListCompelete;

    }

    @Override
    protected Boolean doInBackground(String... params) {
        return true;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        // The Handler is made on the main thread in onPostExecute, so the runnable runs there 7000
        // ms later. The lock screen check below runs at once, before it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // The null check covers a non-Activity context. isShowing skips a dialog that
                    // is already gone.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    MySharedPrefrences.getInstance(context).setIsVideosHiddenFromGallery(false);
                    // Only a ShowHiddenPhotosFragment is refreshed; a null or other fragment gets
                    // just the preference change.
                    if (fragment instanceof  ShowHiddenPhotosFragment) {
                        ((ShowHiddenPhotosFragment)fragment).setVideos();
                    }
                } catch (Exception e) {
                    // Any exception in the delayed work is printed and otherwise ignored.
                    e.printStackTrace();
                }
            }
        }, 7000);

        // Starts LockScreenService only when it is not already running and the app is enabled in
        // preferences.
        if (!(AppUtils.checkIsLockScreenServiceRunning(context)) && MySharedPrefrences.getInstance(context).isAppEnabled())  {
            context.startService(new Intent(context, LockScreenService.class));
        }
    }


}

/*
 * Hands the full list of hidden videos stored in the database to MoveVideosService on a background
 * thread, flagged as a hiding pass. The task moves no files itself. The service gets the list
 * under the "videos_list" extra and the flag under "is_hiding".
 */
package com.elrezo.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.elrezo.bean.HiddenVideoBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.VideoHelper;
import com.elrezo.services.MoveVideosService;

import java.util.ArrayList;
import java.util.List;

public class RenameVideoToDataAsyncTask extends AsyncTask<String, Void, Void> {
    private Context context;
    private VideoHelper videoHandler;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    public RenameVideoToDataAsyncTask(Context context) {
        this.context = context;
        videoHandler = new VideoHelper(context);

    }

    @Override
    protected Void doInBackground(String... params) {
        List<HiddenVideoBean> hiddenVideoBeanList=DatabaseHelper.getInstance(context).getHiddenVideoBeanList();

        Intent moveVideosService = new Intent(context, MoveVideosService.class);

        // putParcelableArrayListExtra needs an ArrayList, so the database list is copied into one.
        // An empty list still starts the service.
        ArrayList<HiddenVideoBean> videoArrayList = new ArrayList<>(hiddenVideoBeanList);


        moveVideosService.putParcelableArrayListExtra("videos_list", videoArrayList);
        moveVideosService.putExtra("is_hiding", true);

        context.startService(moveVideosService);
        return null;
    }


    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }
}

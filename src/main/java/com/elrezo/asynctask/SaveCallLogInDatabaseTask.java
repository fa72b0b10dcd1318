package com.elrezo.asynctask;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.elrezo.bean.CallLogDetailsBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.fragments.HideContactsOfaParticularUser;
import com.elrezo.helpers.CallLogHelper;
import com.elrezo.helpers.SMSLogHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;

import java.util.List;

/**
 * Copies the call log of one number (params[0], unformatted) into the app database. When the
 * status is 1 it also takes those calls off the phone while call logs are hidden, and on a Samsung
 * device deletes that number's SMS logs. Exceptions are printed,
 * and the fragment is still notified.
 */
public class SaveCallLogInDatabaseTask extends AsyncTask<String, Void, String> {

    private CallLogHelper callLogHelper;
    private Context context;
    private DatabaseHelper databaseHelper;
    private int checkedUncheckedStatus = 0;
    private Fragment fragment;

    public SaveCallLogInDatabaseTask(Context context, int checkedUncheckedStatus, Fragment fragment) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
        this.checkedUncheckedStatus = checkedUncheckedStatus;
        this.fragment = fragment;
        callLogHelper = new CallLogHelper(context);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {


        try {
            saveCallLogsinDatabase(params[0]);

            if (checkedUncheckedStatus == 1) {
                // While call logs are hidden, the number's calls leave the phone's call log.
                if (!MySharedPrefrences.getInstance(context).isCallLogUnHide()) {
                    callLogHelper.deleteNumFromCallLog(context.getContentResolver(), params[0]);
                }
                String deviceName = Build.MODEL;
                String deviceMan = Build.MANUFACTURER;

                // Matches "samsung" in only three casings, in either the model or the
                // manufacturer.
                if (deviceName.contains("samsung") || deviceName.contains("Samsung") || deviceName.contains("SAMSUNG") || deviceMan.contains("samsung") || deviceMan.contains("Samsung") || deviceMan.contains("SAMSUNG")) {
                    new SMSLogHelper(context).deleteSMSLogs(params[0]);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    @Override
    protected void onPostExecute(String s) {

        // Each save task puts its 1 in a different position: (1,0,0) here, (0,1,0) from
        // SaveConversationTask, (0,0,1) from SaveContactInDbTask.
        if (fragment instanceof HideContactsOfaParticularUser) {
            ((HideContactsOfaParticularUser) fragment).dismissDialog(1, 0, 0);
        }


        super.onPostExecute(s);
    }

    private void saveCallLogsinDatabase(String unformattedPhoneNumber) {
        List<CallLogDetailsBean> callLogDetailsBeanList = callLogHelper.fetchCallLogOfParticularNumber(context.getContentResolver(), unformattedPhoneNumber);
        databaseHelper.saveCallLogOfParticularNumber(callLogDetailsBeanList);

    }
}

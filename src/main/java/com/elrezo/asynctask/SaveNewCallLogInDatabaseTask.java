package com.elrezo.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.elrezo.bean.CallLogDetailsBean;
import com.elrezo.bean.ContactHiddenDataBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.CallLogHelper;
import com.elrezo.helpers.SMSLogHelper;
import com.elrezo.util.AppConstant;

import java.util.HashMap;
import java.util.List;

/**
 * For each number already in the hidden call log list, copies its current call log into the
 * database. Afterwards, unless a save failed, it starts DeleteCallLogTask with the "callList"
 * entry of the hidden map.
 */
public class SaveNewCallLogInDatabaseTask extends AsyncTask<String, Void, String> {

    private CallLogHelper callLogHelper;
    private Context context;
    private DatabaseHelper databaseHelper;


    public SaveNewCallLogInDatabaseTask(Context context) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
        callLogHelper = new CallLogHelper(context);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {


        try {

            List<ContactHiddenDataBean> contactHiddenDataBeanList=databaseHelper.fetchHiddenCallLogsBean();
            // Device strings are read once, outside the loop, because the Samsung check gives the
            // same answer for every number.
            String deviceName = Build.MODEL;
            String deviceMan = Build.MANUFACTURER;
            int contactHiddenDataBeanListSize=contactHiddenDataBeanList.size();
            // An exception on one number ends the whole loop, so later numbers are skipped, and
            // cancels the task, so onPostExecute does not start the delete.
            for(int i=0;i<contactHiddenDataBeanListSize;i++) {
                saveCallLogsinDatabase(contactHiddenDataBeanList.get(i).getUnformattedPhoneNumber());

                if (deviceName.contains("samsung") || deviceName.contains("Samsung") || deviceName.contains("SAMSUNG") || deviceMan.contains("samsung") || deviceMan.contains("Samsung") || deviceMan.contains("SAMSUNG")) {
                    new SMSLogHelper(context).deleteSMSLogs(contactHiddenDataBeanList.get(i).getUnformattedPhoneNumber());
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            cancel(false);
        }
        return "";
    }


    @Override
    protected void onPostExecute(String s) {
        // This database read runs on the main thread, as onPostExecute always does.
        HashMap<String, List<ContactHiddenDataBean>> contactHashMap = databaseHelper.fetchBeansOfHiddenSmsContactsandCallLogs();

        // HashMap.get returns null if "callList" is absent, and that null is passed to the task.
        AppConstant.deleteCallLogTask = new DeleteCallLogTask(context, contactHashMap.get("callList"));
        AppConstant.deleteCallLogTask.execute("");
        super.onPostExecute(s);
    }

    private void saveCallLogsinDatabase(String unFormatedNumber) {

        List<CallLogDetailsBean> callLogDetailsBeanList = callLogHelper.fetchCallLogOfParticularNumber(context.getContentResolver(), unFormatedNumber);
        databaseHelper.saveCallLogOfParticularNumber(callLogDetailsBeanList);

    }
}

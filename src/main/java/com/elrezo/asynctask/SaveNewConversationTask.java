/*
 * Goes through the hidden message list from the database, re-reading each number's SMS and MMS. It
 * updates the stored conversation when either list has entries and leaves numbers with no messages
 * as stored. The hand-off to DeleteConversationTask happens in onPostExecute on the main thread,
 * and the new task is kept in AppConstant.
 */
package com.elrezo.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.elrezo.bean.ContactHiddenDataBean;
import com.elrezo.bean.MMSBean;
import com.elrezo.bean.SMSBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.MMSHelper;
import com.elrezo.helpers.SMSHelper;
import com.elrezo.util.AppConstant;

import java.util.List;

/**
 * Refreshes the stored SMS and MMS for every number already in the hidden message list, then,
 * unless an update failed, starts DeleteConversationTask.
 */
public class SaveNewConversationTask extends AsyncTask<String, Void, String> {
    private Context context;
    private DatabaseHelper databaseHelper;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    public SaveNewConversationTask(Context context) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    @Override
    protected String doInBackground(String... params) {
        List<ContactHiddenDataBean> hiddenDataBeanList = databaseHelper.fetchHiddenMessageBean();
        // Numbers are handled one by one. cancel(false) in the helper does not break this loop, so
        // later numbers are still updated.
        for (ContactHiddenDataBean contactHiddenDataBean : hiddenDataBeanList) {
            updateConversationInDatabase(contactHiddenDataBean.getUnformattedPhoneNumber());
        }
        return "";
    }


    @Override
    protected void onPostExecute(String s) {

        AppConstant.deleteConversationTask = new DeleteConversationTask(context);
        AppConstant.deleteConversationTask.execute();
        super.onPostExecute(s);
    }

    private void updateConversationInDatabase(String unFormatedNumber) {

        // No ConversationBean is passed. The thread id comes from a separate lookup and goes to
        // the update with both lists.
        List<SMSBean> smsBeanList = SMSHelper.readSMS(context, unFormatedNumber, null);
        List<MMSBean> mmsBeanList = MMSHelper.readMMS(context, unFormatedNumber, null);
        String  thread_id = SMSHelper.getThreadIDReadingSMS(context, unFormatedNumber);
        try {
            // Only the database update is guarded; exceptions from the three reads above leave
            // doInBackground unhandled.
            if (smsBeanList.size() > 0 || mmsBeanList.size() > 0) {
                databaseHelper.updateConversationBeanSMSMMSData(unFormatedNumber, smsBeanList, mmsBeanList, thread_id);

            }
        } catch (Exception e) {
            e.printStackTrace();
            // A cancelled task skips onPostExecute, so the delete task cannot erase messages
            // that were not stored.
            cancel(false);
        }
    }
}

/*
 * Copies the SMS and MMS of one number (params[0], unformatted) into the app database as one
 * conversation, then removes that thread from the phone unless messages are unhidden. With a
 * HideContactsOfaParticularUser fragment, the task notifies it on completion. With no fragment, it
 * starts DeleteConversationTask instead and keeps it in AppConstant. doInBackground has no
 * try/catch, so exceptions from the reads or the save leave doInBackground.
 */
package com.elrezo.asynctask;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;

import com.elrezo.bean.ConversationBean;
import com.elrezo.bean.MMSBean;
import com.elrezo.bean.SMSBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.fragments.HideContactsOfaParticularUser;
import com.elrezo.helpers.MMSHelper;
import com.elrezo.helpers.SMSHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;

import java.util.List;

public class SaveConversationTask extends AsyncTask<String, Void, String> {
    private Context context;
    private DatabaseHelper databaseHelper;
    private int checkedUncheckedStatus = 0;
    private Fragment fragment;

    public SaveConversationTask(Context context, int checkedUncheckedStatus, Fragment fragment) {
        this.context = context;
        this.checkedUncheckedStatus = checkedUncheckedStatus;
        databaseHelper = DatabaseHelper.getInstance(context);
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        saveConversationInDatabase(params[0]);

        return "";
    }


    @Override
    protected void onPostExecute(String s) {

        // A 1 in the second position reports the conversation step. A non-null fragment of another
        // type gets neither the callback nor the delete task.
        if (fragment instanceof HideContactsOfaParticularUser) {


            ((HideContactsOfaParticularUser) fragment).dismissDialog(0, 1, 0);

        } else if (fragment == null) {
            // Kept in AppConstant so other code can reach the running delete task.
            AppConstant.deleteConversationTask = new DeleteConversationTask(context);
            AppConstant.deleteConversationTask.execute();
        }

        super.onPostExecute(s);

    }

    private void saveConversationInDatabase(String unFormatedNumber) {
        ConversationBean conversationBean = new ConversationBean();
        List<SMSBean> smsBeanList = SMSHelper.readSMS(context, unFormatedNumber, conversationBean);

        // The thread id comes from the first SMS and is then replaced by the first MMS if one
        // exists. With SMS on thread 12 and MMS on thread 15, 15 is stored.
        if (smsBeanList.size() > 0) {
            conversationBean.setThread_id(smsBeanList.get(0).getThread_Id());
        }
        List<MMSBean> mmsBeanList = MMSHelper.readMMS(context, unFormatedNumber, conversationBean);
        if (mmsBeanList.size() > 0) {
            conversationBean.setThread_id(mmsBeanList.get(0).getThreadId());
        }

        conversationBean.setSmsBeanList(smsBeanList);
        conversationBean.setMmsBeanList(mmsBeanList);

        conversationBean.setNumber(AppUtils.removeExtraParameterFromNumber(unFormatedNumber));

        conversationBean.setUnFormatedNumber(unFormatedNumber);

        // Only a number with at least one message gets a stored conversation; the checked status
        // is passed on to the database.
        if (smsBeanList.size() > 0 || mmsBeanList.size() > 0) {
            databaseHelper.saveConversationBean(conversationBean, smsBeanList, mmsBeanList, checkedUncheckedStatus);
            // While messages are hidden, the saved conversation leaves the phone.
            if (!MySharedPrefrences.getInstance(context).isMessagesUnHide()) {
                SMSHelper.deleteSMS(context, conversationBean.getThread_id());
                MMSHelper.deleteMMS(context, conversationBean.getThread_id());
            }
        } else {
            // With nothing read, the thread id is looked up again. An empty string means no
            // thread; otherwise that thread's SMS and MMS are deleted whatever the hidden setting.
            String thread_id = SMSHelper.getThreadIDReadingSMS(context, unFormatedNumber);
            if (!(thread_id.equalsIgnoreCase(""))) {
                SMSHelper.deleteSMS(context, Long.valueOf(thread_id));
                MMSHelper.deleteMMS(context, Long.valueOf(thread_id));
            }
        }

    }
}

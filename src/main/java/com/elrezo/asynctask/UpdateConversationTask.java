/*
 * Rebuilds the stored conversation of every number in the hidden message list from the phone's
 * current SMS and MMS. This happens only when preferences say an update is needed and messages are
 * unhidden. Whatever the preferences, onPostExecute starts DeleteConversationTask and keeps it in
 * AppConstant. The per-number steps match SaveConversationTask, with status fixed at 1, and a
 * number with no messages has its stored conversation removed.
 */
package com.elrezo.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.elrezo.bean.ContactHiddenDataBean;
import com.elrezo.bean.ConversationBean;
import com.elrezo.bean.MMSBean;
import com.elrezo.bean.SMSBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.MMSHelper;
import com.elrezo.helpers.SMSHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;

import java.util.List;

public class UpdateConversationTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private DatabaseHelper databaseHelper;

    public UpdateConversationTask(Context context) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);


    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Both flags must be true. Otherwise the database is left alone, but the delete task still
        // runs afterwards.
        if (MySharedPrefrences.getInstance(context).isMessageUpdateNeeded() && MySharedPrefrences.getInstance(context).isMessagesUnHide()) {
            deleteAndUpdateMessages();
        }


        return true;
    }

    private void deleteAndUpdateMessages() {
        List<ContactHiddenDataBean> hiddenDataBeanListCompele = databaseHelper.fetchHiddenMessageBean();

        for (ContactHiddenDataBean contactHiddenDataBean : hiddenDataBeanListCompele) {

            ConversationBean conversationBean = new ConversationBean();
            List<SMSBean> smsBeanList = SMSHelper.readSMS(context, contactHiddenDataBean.getUnformattedPhoneNumber(), conversationBean);

            // The first MMS thread id replaces the SMS one when both exist, so SMS thread 12 and
            // MMS thread 15 give 15.
            if (smsBeanList.size() > 0) {
                conversationBean.setThread_id(smsBeanList.get(0).getThread_Id());
            }
            List<MMSBean> mmsBeanList = MMSHelper.readMMS(context, contactHiddenDataBean.getUnformattedPhoneNumber(), conversationBean);
            if (mmsBeanList.size() > 0) {
                conversationBean.setThread_id(mmsBeanList.get(0).getThreadId());
            }

            conversationBean.setSmsBeanList(smsBeanList);
            conversationBean.setMmsBeanList(mmsBeanList);

            conversationBean.setNumber(AppUtils.removeExtraParameterFromNumber(contactHiddenDataBean.getUnformattedPhoneNumber()));

            conversationBean.setUnFormatedNumber(contactHiddenDataBean.getUnformattedPhoneNumber());

            // Messages found replace the stored conversation. None found deletes it, so the
            // database follows the phone both ways.
            if (smsBeanList.size() > 0 || mmsBeanList.size() > 0) {
                databaseHelper.saveConversationBean(conversationBean, smsBeanList, mmsBeanList, 1);
            } else {
                databaseHelper.deleteConversationBeanByUnFormatedNumber(contactHiddenDataBean.getUnformattedPhoneNumber());
            }
        }
    }


    @Override
    protected void onPostExecute(Boolean aBoolean) {


        // Runs even when doInBackground skipped the update, since the result is always true and is
        // not checked.
        AppConstant.deleteConversationTask = new DeleteConversationTask(context);
        AppConstant.deleteConversationTask.execute();
        super.onPostExecute(aBoolean);


    }
}

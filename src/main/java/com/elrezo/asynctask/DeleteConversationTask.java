/*
 * Deletes from the device's SMS and MMS stores every conversation thread recorded in the app's
 * database. It then marks each database record as not added. When at least one conversation was
 * processed, it sets the messages-unhide flag to false.
 */
package com.elrezo.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.elrezo.bean.ConversationBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.MMSHelper;
import com.elrezo.helpers.SMSHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;

import java.util.List;

public class DeleteConversationTask extends AsyncTask<Void, Void, Boolean> {

	private DatabaseHelper databaseHelper;

	private Context context;

	public DeleteConversationTask(Context context) {
		this.context = context;
		databaseHelper = DatabaseHelper.getInstance(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// The SMS manual-change flag is set before any message is deleted, so it is already true
		// when the first change happens.
		MySharedPrefrences.getInstance(context)
				.setIsSMSObserverChangeMannually(true);
		deleteConversation();
		return true;
	}

	private void deleteConversation() {
		// The threads come from the database, not from the caller. An empty result deletes nothing
		// and leaves the unhide flag unchanged.
		List<ConversationBean> conversationBeanList = databaseHelper
				.fetchConversationBean();
		for (ConversationBean conversationBean : conversationBeanList) {
			SMSHelper.deleteSMS(context, conversationBean.getThread_id());
			MMSHelper.deleteMMS(context, conversationBean.getThread_id());
			// Each record is updated only after both its SMS and MMS delete calls have returned.
			databaseHelper.updateConversationBeanIsAdded(
					conversationBean.getThread_id(), false);
		}
		if(conversationBeanList.size() != 0){
			MySharedPrefrences.getInstance(context)
			.setIsMessagesUnHide(false);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
	}

}

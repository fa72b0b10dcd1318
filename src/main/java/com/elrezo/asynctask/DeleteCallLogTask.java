/*
 * Deletes, in the background, the call-log entries for each number in the given list through
 * CallLogHelper. doInBackground sets a manual-change flag in the shared preferences and then
 * deletes. Once the list has had at least one entry, onPostExecute sets the call-log-unhide flag
 * to false.
 */
package com.elrezo.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.elrezo.bean.ContactHiddenDataBean;
import com.elrezo.helpers.CallLogHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;

import java.util.List;

public class DeleteCallLogTask extends AsyncTask<String, Void, Boolean> {

	private Context context;
	private List<ContactHiddenDataBean> phoneNumerList;
	private CallLogHelper callLogHelper;

	public DeleteCallLogTask(Context context,
			List<ContactHiddenDataBean> phoneNumerList) {
		this.context = context;
		this.phoneNumerList = phoneNumerList;
		callLogHelper = new CallLogHelper(context);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// The flag is set before any entry is deleted, so it is already true when the first
		// call-log change happens.
		MySharedPrefrences.getInstance(context)
				.setIsCallLogObserverChangeMannually(true);
		deleteCallLog(phoneNumerList);
		return true;
	}

	private void deleteCallLog(List<ContactHiddenDataBean> phoneNumerList) {
		final int size = phoneNumerList.size();
		for (int i = 0; i < size; i++) {
			String unformattedPhoneNumber;
			// The unformatted number is what gets passed, so which entries match depends on how
			// CallLogHelper compares it.
			unformattedPhoneNumber = phoneNumerList.get(i)
					.getUnformattedPhoneNumber();
			callLogHelper.deleteNumFromCallLog(
					context.getContentResolver(), unformattedPhoneNumber);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// An empty list leaves the unhide flag as it was.
		if (phoneNumerList.size() != 0) {
			MySharedPrefrences.getInstance(context).setIsCallLogUnHide(
					false);
		}
		super.onPostExecute(result);
	}
}

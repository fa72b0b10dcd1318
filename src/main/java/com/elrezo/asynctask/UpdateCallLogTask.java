package com.elrezo.asynctask;

import java.util.List;

import android.content.Context;
import android.os.AsyncTask;

import com.elrezo.bean.CallLogDetailsBean;
import com.elrezo.bean.ContactHiddenDataBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.CallLogHelper;
import com.elrezo.util.AppConstant;

/**
 * Run when the hidden call logs had been brought back: the phone's calls of each hidden number,
 * old and new, are stored again (a call already stored keeps its row), then DeleteCallLogTask
 * takes them off the phone.
 */
public class UpdateCallLogTask extends AsyncTask<Void, Void, Boolean> {
	protected Context context;
	private DatabaseHelper databaseHelper;
	private CallLogHelper callLogHelper;

	public UpdateCallLogTask(Context context) {
		this.context = context;
		databaseHelper = DatabaseHelper.getInstance(context);
		callLogHelper = new CallLogHelper(context);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		for (ContactHiddenDataBean contactHiddenDataBean : databaseHelper.fetchHiddenCallLogsBean()) {
			List<CallLogDetailsBean> callLogs = callLogHelper.fetchCallLogOfParticularNumber(context.getContentResolver(),
					contactHiddenDataBean.getUnformattedPhoneNumber());
			for (CallLogDetailsBean callLog : callLogs) {
				databaseHelper.savecallListDetailBeanList(callLog, 1);
			}
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		AppConstant.deleteCallLogTask = new DeleteCallLogTask(context,
				databaseHelper.fetchBeansOfHiddenSmsContactsandCallLogs().get("callList"));
		AppConstant.deleteCallLogTask.execute("");
		super.onPostExecute(result);
	}
}

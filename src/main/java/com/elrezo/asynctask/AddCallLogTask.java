/*
 * Reinserts every call log record stored in the database into the phone's call log, behind a
 * dialog that cannot be cancelled. doInBackground raises the call-log observer flag before
 * inserting. onPostExecute then shows a toast, dismisses the dialog, starts the lock screen
 * service if needed, marks call logs as unhidden and lowers the flag ten seconds later.
 */
package com.elrezo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bgi.magiccode.R;
import com.elrezo.bean.CallLogDetailsBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.CallLogHelper;
import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This task will bring back the call logs that are deleted from the logs.
 */
public class AddCallLogTask extends AsyncTask<String, Void, String>
{
	private DatabaseHelper databaseHelper;
	private Context context;
	private ProgressDialog dialog;
	
	public AddCallLogTask(Context context) 
	{
		this.context = context;
		databaseHelper = DatabaseHelper.getInstance(context);
	}
	
	@Override
	protected void onPreExecute() 
	{
		dialog= new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage("Please Wait...");
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) 
	{
		// Raised before any insert so that the call log observer treats these changes as made by
		// the app.
		MySharedPrefrences.getInstance(context).setIsCallLogObserverChangeMannually(true);
		addCallLogs();
		return "";
	}

	private void addCallLogs()
	{
		CallLogHelper callLogHelper = new CallLogHelper(context);
		List<CallLogDetailsBean> callList = databaseHelper.fetchCallLogInfoBeandata();
		// Records stay in the database. Only the system call log gains rows.
		for (int i = 0; i < callList.size(); i++) 
		{
			CallLogDetailsBean callLogDetailsBean = callList.get(i);
			callLogHelper.addNumToCallLog(context.getContentResolver(), callLogDetailsBean);
		}
	}

	@Override
	protected void onPostExecute(String result) 
	{
		super.onPostExecute(result);
		AppUtils.showToast(context, R.string.callLogs_added);
		try
		{
			if (dialog.isShowing())
			{
					dialog.dismiss();
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		// Started only when the service is not already running and the app is enabled in
		// preferences.
		if (AppUtils.checkIsLockScreenServiceRunning(context) == false && MySharedPrefrences.getInstance(context).isAppEnabled())
		{
			context.startService(new Intent(context, LockScreenService.class));
		}
		// With this set, AddAllUserDataBackAsyncTask skips its call log step, because it inserts
		// only while this flag is false.
		MySharedPrefrences.getInstance(context).setIsCallLogUnHide(true);
		// Timer thread lowers the flag 10000 ms later, after observers have seen the inserts.
		Timer t = new Timer();
		t.schedule(new TimerTask() 
		{
			public void run() 
			{
				MySharedPrefrences.getInstance(context).setIsCallLogObserverChangeMannually(false);	
			}
		}, 10000);
	}
}

package com.elrezo.asynctask;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.elrezo.bean.CallLogDetailsBean;
import com.elrezo.bean.SMSBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.CallLogHelper;
import com.elrezo.helpers.SMSHelper;
import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This task adds the call logs and messages stored since the guest login back to the phone and then resets the guest login time.
 */
public class AddNewCallLogsAndMessagesAsyncTask extends AsyncTask<String, Void, String>
{
	private Context context;
	private DatabaseHelper databaseHelper;
	private MySharedPrefrences mySharedPrefrences;
	public AddNewCallLogsAndMessagesAsyncTask(Context context) 
	{
		this.context=context;
		databaseHelper=DatabaseHelper.getInstance(context);
		mySharedPrefrences=MySharedPrefrences.getInstance(context);
	}
	
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) 
	{
		// A value of -1 means no guest login time is stored, and then nothing is added.
		long date=mySharedPrefrences.getGuestUserLoginTime();
		// Raised even when the date is -1 and nothing is inserted.
		MySharedPrefrences.getInstance(context).setIsCallLogObserverChangeMannually(true);
		if(date!=-1)
		{
			addNewCallLogs(date);	
			addNewMessages(date);
		}
		return "";
	}
	
	private void addNewCallLogs(long date)
	{
		CallLogHelper callLogHelper = new CallLogHelper(context);
		// Only the calls stored since the guest login are inserted.
		List<CallLogDetailsBean> callList = databaseHelper.fetchNewCallLogByDate(date);
		if (callList != null) 
		{
			for (int i = 0; i < callList.size(); i++) 
			{
				CallLogDetailsBean callLogDetailsBean = callList.get(i);
				callLogHelper.addNumToCallLog(context.getContentResolver(), callLogDetailsBean);
			}
		}
	}
	private void addNewMessages(long date)
	{
		List<SMSBean> smsList = databaseHelper.fetchNewSMSByDate(date);
		if (smsList != null)
		{
			SMSHelper.insertNewSMSInInbox(context, smsList);
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
		if(AppUtils.checkIsLockScreenServiceRunning(context)==false && MySharedPrefrences.getInstance(context).isAppEnabled())
		{
			context.startService(new Intent(context, LockScreenService.class));
		}
		// Reset to -1 so the next run adds nothing until a new guest login time is stored.
		mySharedPrefrences.setGuestUserLoginTime(-1);
		// Lowers the call log flag 10 seconds after the inserts finish, as AddCallLogTask does.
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

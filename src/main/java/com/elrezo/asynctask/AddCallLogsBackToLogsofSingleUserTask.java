/*
 * Restores the stored call logs of a single number to the phone and then deletes those records
 * from the database, with no dialog. Exceptions from either step are caught, and the task always
 * reports true. onPostExecute tells a HideContactsOfaParticularUser fragment to dismiss its dialog
 * and starts the lock screen service when it is not running and the app is enabled.
 */
package com.elrezo.asynctask;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.elrezo.bean.CallLogDetailsBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.fragments.HideContactsOfaParticularUser;
import com.elrezo.helpers.CallLogHelper;
import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.util.List;

//This task will bring back the call logs that are deleted from the logs of a particular user.
public class AddCallLogsBackToLogsofSingleUserTask extends AsyncTask<String, Void, Boolean>
{
	private DatabaseHelper databaseHelper;
	private Context context;
	/**
	 * Used as given to select both the records to insert and the records to delete.
	 */
	private String unformattedNumber;
	private Fragment fragment;
	public AddCallLogsBackToLogsofSingleUserTask(Fragment fragment,Context context,String unformattedNumber) 
	{
		this.context = context;
		this.fragment=fragment;
		this.unformattedNumber=unformattedNumber;
		databaseHelper = DatabaseHelper.getInstance(context);
	}
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) 
	{
		try
		{
			addCallLogs();
			// Runs after insertion, so the records are read before they are removed. If
			// addCallLogs throws, the deletion is skipped.
			deleteCallLogs();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		// Returned even after a caught exception, so the result does not show whether the restore
		// worked.
		return true;
	}
	private void deleteCallLogs() 
	{
		databaseHelper.deleteCallLogOfParticularNumber(unformattedNumber);
	}

	private void addCallLogs()
	{
		CallLogHelper callLogHelper = new CallLogHelper(context);
		List<CallLogDetailsBean> callList = databaseHelper.fetchNewCallLogByNumber(unformattedNumber);
		// A null list means nothing is inserted, and the deletion still runs.
		if (callList != null) 
		{
			for (int i = 0; i < callList.size(); i++) 
			{
				CallLogDetailsBean callLogDetailsBean = callList.get(i);
				callLogHelper.addNumToCallLog(context.getContentResolver(), callLogDetailsBean);
			}
		}
	}
	@Override
	protected void onPostExecute(Boolean result)
	{
		super.onPostExecute(result);
		// Other fragment types get no callback. The conversation task passes (0,1,0) where this
		// one passes (1,0,0).
		if(fragment instanceof HideContactsOfaParticularUser)
		{
			((HideContactsOfaParticularUser)fragment).dismissDialog(1,0,0);
		}
		if(AppUtils.checkIsLockScreenServiceRunning(context)==false && MySharedPrefrences.getInstance(context).isAppEnabled())
		{
			context.startService(new Intent(context, LockScreenService.class));
		}
	}
}

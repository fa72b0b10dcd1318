/*
 * Restores the stored conversations of one number to the phone's SMS and MMS store, then deletes
 * them from the database. doInBackground raises the SMS observer flag first, so observers treat
 * the inserts as made by the app. onPostExecute notifies a HideContactsOfaParticularUser fragment
 * and starts the lock screen service when needed. It then lowers the flag after ten seconds.
 * Unlike AddConversationTask, every conversation of the number is inserted, whatever its added
 * flag.
 */
package com.elrezo.asynctask;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.elrezo.bean.ConversationBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.fragments.HideContactsOfaParticularUser;
import com.elrezo.helpers.MMSHelper;
import com.elrezo.helpers.SMSHelper;
import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//this task will add a conversation in a phone of a particular user 
public class AddConversationInPhoneForSingleUserTask extends AsyncTask<String, Void, Boolean>
{
	private DatabaseHelper databaseHelper;
	private Context context;
	private String unformattedNumber;
	private Fragment fragment;
	
	public AddConversationInPhoneForSingleUserTask(Fragment fragment,Context context,String unformattedNumber)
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
		// Raised before any insert, and lowered by the timer in onPostExecute.
		MySharedPrefrences.getInstance(context).setIsSMSObserverChangeMannually(true);
		addConversationToInbox();
		// Runs after the inserts, so the conversations are read before they are removed.
		deleteConversationFromDB();
		return true;
	}

	private void deleteConversationFromDB() 
	{
		databaseHelper.deleteConversationBeanOfParticularNumber(unformattedNumber);
	}

	private void addConversationToInbox()
	{
		// The added flag is not checked, so each matching conversation is inserted again on every
		// run.
		List<ConversationBean> list = databaseHelper.fetchConversationBeanOfParticularNumber(unformattedNumber);
		for (ConversationBean conversationBean : list) 
		{

			String thread_id = "";
			if (conversationBean.getSmsBeanList().size() > 0)
			{
				thread_id = SMSHelper.insertSMSInInbox(context,conversationBean);
			}
			if (conversationBean.getMmsBeanList().size() > 0)
			{
				// When a conversation has both SMS and MMS, the MMS thread id replaces the one
				// from the SMS insert.
				thread_id = MMSHelper.insertMMSInInbox(context,conversationBean);
			}
			// A null or empty thread id leaves the stored row unchanged.
			if (thread_id!=null && thread_id.equals("")==false) 
			{
				databaseHelper.updataConversationBeanThreadId(conversationBean, Long.valueOf(thread_id));
				databaseHelper.updateConversationBeanIsAdded(Long.valueOf(thread_id),true);
			}
		} 
	}

	@Override
	protected void onPostExecute(Boolean result) 
	{
		super.onPostExecute(result);
		try 
		{
			// Wrapped in try so that a failing callback does not stop the service check and the
			// timer below.
			if(fragment instanceof HideContactsOfaParticularUser)
			{
				((HideContactsOfaParticularUser)fragment).dismissDialog(0,1,0);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		if (AppUtils.checkIsLockScreenServiceRunning(context) == false && MySharedPrefrences.getInstance(context).isAppEnabled())
		{
			context.startService(new Intent(context, LockScreenService.class));
		}
		// Lowers the SMS flag 10 seconds after the inserts finish, as AddConversationTask does.
		Timer t = new Timer();
		t.schedule(new TimerTask() 
		{
			public void run()
			{
				MySharedPrefrences.getInstance(context).setIsSMSObserverChangeMannually(false);
			}
		}, 10000);
	}
	
}

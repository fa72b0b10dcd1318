/*
 * Restores every stored conversation not yet marked added to the phone's SMS and MMS store, behind
 * a dialog that cannot be cancelled. doInBackground raises the SMS observer flag before inserting.
 * onPostExecute shows a toast, dismisses the dialog, starts the lock screen service if needed,
 * marks messages as unhidden and lowers the flag ten seconds later.
 */
package com.elrezo.asynctask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bgi.magiccode.R;
import com.elrezo.bean.ConversationBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.MMSHelper;
import com.elrezo.helpers.SMSHelper;
import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This task will unhide messages and add them to their respective origin 
 *
 */
public class AddConversationTask extends AsyncTask<String, Void, Void>
{
	private DatabaseHelper databaseHelper;
	private Context context;
	private ProgressDialog dialog;
	
	public AddConversationTask(Context context) 
	{
		this.context = context;
		databaseHelper = DatabaseHelper.getInstance(context);
	}
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		// The dialog exists before doInBackground starts, so the user cannot act while messages
		// are inserted.
		dialog=new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage("Please Wait...");
		dialog.show();
	}

	@Override
	protected Void doInBackground(String... params) 
	{
		// Observers treat the coming inserts as made by the app while this flag is up.
		MySharedPrefrences.getInstance(context).setIsSMSObserverChangeMannually(true);
		addConversationToInbox();
		return null;
	}
	
	@Override
	protected void onCancelled() 
	{
		super.onCancelled();
	}
	
	private void addConversationToInbox()
	{
		List<ConversationBean> list = databaseHelper.fetchConversationBean();
		for (ConversationBean conversationBean : list)
		{

			String thread_id = "";
			// Conversations already marked added are skipped, so running the task again does not
			// insert them twice.
			if (conversationBean.isAdded() == false) 
			{
				if (conversationBean.getSmsBeanList().size() > 0) 
				{
					thread_id = SMSHelper.insertSMSInInbox(context,conversationBean);
				}
				if (conversationBean.getMmsBeanList().size() > 0) 
				{
					// When both lists are non-empty, the thread id from the MMS insert replaces
					// the one from the SMS insert.
					thread_id = MMSHelper.insertMMSInInbox(context,conversationBean);
				}
				
				// A successful insert records the new thread id and marks the conversation as
				// added. For example, a returned "42" stores 42 in both updates.
				if (thread_id != null && thread_id.equals("") == false) 
				{
					databaseHelper.updataConversationBeanThreadId(conversationBean,Long.valueOf(thread_id));
					databaseHelper.updateConversationBeanIsAdded(Long.valueOf(thread_id),true);
				}
			}
			// For conversations skipped above, thread_id is still "", so this block only repeats
			// the update for ones just inserted.
			if (thread_id != null && thread_id.equals("") == false) 
			{
				databaseHelper.updataConversationBeanThreadId(conversationBean,Long.valueOf(thread_id));
			}
		}
	}

	@Override
	protected void onPostExecute(Void result) 
	{
		super.onPostExecute(result);
		AppUtils.showToast(context, R.string.messages_added);
		try
		{
			// The null check covers a dialog that was never created.
			if (dialog!=null && dialog.isShowing()) 
			{
					dialog.dismiss();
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
		// With this set, AddAllUserDataBackAsyncTask skips its message step, because it inserts
		// only while this flag is false.
		MySharedPrefrences.getInstance(context).setIsMessagesUnHide(true);
		// The Timer thread lowers the SMS flag 10000 ms after onPostExecute runs.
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

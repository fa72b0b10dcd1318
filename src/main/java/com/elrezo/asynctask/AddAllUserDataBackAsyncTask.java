/*
 * Restores hidden user data to the phone on a background thread while a progress dialog that
 * cannot be cancelled is shown. doInBackground checks preference flags one after another: contacts
 * for a guest user type, call logs and conversations whose unhide flags are still false, videos
 * copied back from their renamed paths, and photos decrypted from their encrypted copies. Before
 * inserting call logs or messages it raises the matching "changed manually" observer flag.
 * onPostExecute lowers both flags ten seconds later on a Timer thread. It also dismisses the
 * dialog, finishes a lock activity and, when the result is not null, sets the user type to master.
 */
package com.elrezo.asynctask;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.elrezo.LockPatternAppActivity;
import com.elrezo.LockScreenAppActivity;
import com.elrezo.bean.CallLogDetailsBean;
import com.elrezo.bean.ConversationBean;
import com.elrezo.bean.HiddenVideoBean;
import com.elrezo.bean.ImagePathBean;
import com.elrezo.bean.RawContactsBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.CallLogHelper;
import com.elrezo.helpers.ContactsHelper;
import com.elrezo.helpers.EncryptionDecryptionHelper;
import com.elrezo.helpers.MMSHelper;
import com.elrezo.helpers.SMSHelper;
import com.elrezo.helpers.VideoHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * this task will unhide contacts,messages,calllogs,videos  and add them to their respective origin 
 *
 */
public class AddAllUserDataBackAsyncTask extends AsyncTask<String, Void, String>
{
	/**
	 * Used to finish the lock activities in onPostExecute and to get the preferences instance.
	 */
	private Activity activity;
	private Context context;
	private EncryptionDecryptionHelper encryptionDecryptionHelperBackUp;
	private DatabaseHelper databaseHelper;
	private VideoHelper videoHelper;
	private MySharedPrefrences mySharedPrefrences;
	private ProgressDialog dialog;
	
	public AddAllUserDataBackAsyncTask(Activity activity,Context context)
	{
		this.activity=activity;
		this.context=context;
		databaseHelper=DatabaseHelper.getInstance(context);
		videoHelper=new VideoHelper(context);
		encryptionDecryptionHelperBackUp=new EncryptionDecryptionHelper();
		mySharedPrefrences=MySharedPrefrences.getInstance(activity);
	}
	@Override
	protected void onPreExecute()
	{
		
		// Built on the UI thread before doInBackground starts, and stays up until onPostExecute
		// dismisses it.
		dialog=new ProgressDialog(context);
		dialog.setCancelable(false);
		dialog.setMessage("Loading all master data please wait...");
		dialog.show();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) 
	{
		
		try
		{
			//bring back contacts 
			if(mySharedPrefrences.getUserType()==AppConstant.GUEST)
			{
				// Contacts are inserted only while the stored user type is GUEST. onPostExecute
				// switches it afterwards.
				addContacts();
			}
				
			//bring back call logs
			if (mySharedPrefrences.isCallLogUnHide() == false)
			{
				// Raising the flag before inserting lets observers treat the coming call log
				// changes as made by the app. The timer in onPostExecute lowers it.
				MySharedPrefrences.getInstance(context).setIsCallLogObserverChangeMannually(true);
				addCallLogs();
			}
		
			//bring back messages
			if (mySharedPrefrences.isMessagesUnHide() == false)
			{
				// Same as the call log flag, but for the SMS observer, before conversations are
				// inserted.
				MySharedPrefrences.getInstance(context).setIsSMSObserverChangeMannually(true);
				addConversationToInbox();
			}
			
			// bring back videos
			if(mySharedPrefrences.isVideosHiddenFromGallery())
			{
				int size = 0;
				List<HiddenVideoBean> list = DatabaseHelper.getInstance(context)
						.getHiddenVideoBeanList();
				// A null list leaves size at 0, so no video is copied but the videos directory
				// below is still deleted.
				if (list != null)
					size = list.size();
				for (int i = 0; i < size; i++)
				{	
					HiddenVideoBean hiddenVideoBean=list.get(i);
					// Each video is copied from its renamed hidden path back to its original path.
					// The scan broadcast then lets the media store index it again.
					AppUtils.copyFile(hiddenVideoBean.getRenamedFilePath(),hiddenVideoBean.getPath(), true,"doInBackground");
					AppUtils.sendScanBroadcast(context,new File(hiddenVideoBean.getPath()));
				}
				String videosDirectoryPath = AppUtils.getVideosDirectoryPath(context,
						false);
				File file = new File(videosDirectoryPath);
				// Runs only after every copy has returned, so the hidden copies are removed once
				// the originals are back.
				AppUtils.deleteFile(file);
			}
			
			//bring back photos
			if(mySharedPrefrences.isPhotosHiddenFromGallery())
			{
				List<ImagePathBean> list=databaseHelper.getImagePathBeanList();
				// Unlike the video list, there is no null check here, so a null list throws and
				// ends up in the catch below.
				int size=list.size();
				for(int i=0;i<size;i++)
				{
					// Any decrypt failure is rethrown, so the images after it in the list are not
					// restored.
					decrypt(list.get(i).getPath(), list.get(i).getEncryptedPath());
				}
			}
			else
			{
				// When photos are not hidden, nothing further happens. The result is an empty
				// string on every path that does not fail.
				return "";
			}
		}
		catch(Exception e)
		{
			// An exception skips all remaining steps. onPostExecute still dismisses the dialog and
			// resets the flags, but the null result keeps the user type.
			e.printStackTrace();
			return null;
		}
		return "";
	}

	/**
	 * Reinserts every stored call log record, one at a time, through the content resolver. The
	 * database records themselves are left in place.
	 */
	private void addCallLogs()
	{
		CallLogHelper callLogHelper = new CallLogHelper(context);
		List<CallLogDetailsBean> callList = databaseHelper.fetchCallLogInfoBeandata();
		for (int i = 0; i < callList.size(); i++) 
		{
			CallLogDetailsBean callLogDetailsBean = callList.get(i);
			callLogHelper.addNumToCallLog(context.getContentResolver(), callLogDetailsBean);
		}
	}
	
	private void addContacts() 
	{
		ContactsHelper contactsHelper = new ContactsHelper(context);
		List<RawContactsBean> list = databaseHelper.fetchRawContactsBeandata();
		// Hands the whole stored raw contact list to the helper in one call.
		contactsHelper.insertContactsWhileUninstalling(list);
	}

	/**
	 * Inserts each stored conversation that is not yet marked added. A conversation already marked
	 * added keeps thread_id as "", so both update blocks below are skipped for it.
	 */
	private void addConversationToInbox()
	{
		List<ConversationBean> list = databaseHelper.fetchConversationBean();
		for (ConversationBean conversationBean : list)
		{
			String thread_id = "";
			if (conversationBean.isAdded() == false) 
			{
				if (conversationBean.getSmsBeanList().size() > 0) 
				{
					thread_id = SMSHelper.insertSMSInInbox(context,conversationBean);
				}
				if (conversationBean.getMmsBeanList().size() > 0) 
				{
					// When a conversation has both SMS and MMS, the thread id from the MMS insert
					// replaces the one from the SMS insert.
					thread_id = MMSHelper.insertMMSInInbox(context,conversationBean);
				}
				
				if (thread_id != null && thread_id.equals("") == false) 
				{
					// Long.valueOf throws on a non-numeric id. The exception propagates to the
					// catch in doInBackground.
					databaseHelper.updataConversationBeanThreadId(conversationBean,Long.valueOf(thread_id));
					databaseHelper.updateConversationBeanIsAdded(Long.valueOf(thread_id),true);
				}
			}
			if (thread_id != null && thread_id.equals("") == false) 
			{
				databaseHelper.updataConversationBeanThreadId(conversationBean, Long.valueOf(thread_id));
			}
		} 
		
	}
	
	/**
	 * Streams the encrypted file through decryption with the constant key into the original path,
	 * replacing any file already there. On success it asks the media scanner to scan the external
	 * storage root.
	 */
	private void decrypt(String path, String encrypPath) throws Exception 
	{
		FileInputStream fis = new FileInputStream(encrypPath);
		String decryptionPath = path;
		File f = new File(decryptionPath);
		if (f.isFile()) 
		{
			// Deleting first makes the output start from an empty, newly created file.
			f.delete();
		}
		FileOutputStream fos = null;
		try 
		{
			f.createNewFile();
			fos = new FileOutputStream(decryptionPath);
			EncryptionDecryptionHelper.decrypt(AppConstant.ENCRYPTION_DECRYPTION_KEY,fis, fos);
			fos.flush();
			fos.close();
			fis.close();
		}
		catch (Throwable e) 
		{
			
			e.printStackTrace();
			// The empty or partial file is removed and the failure ends the restore.
			f.delete();
			throw e;
		}
		finally
		{
			if (fos != null)
			{
				fos.flush();
				fos.close();
			}
			fis.close();
		}
		// Reached only when decryption did not throw.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + Environment.getExternalStorageDirectory())));
	}
	
	@Override
	protected void onPostExecute(String result) 
	{
		
		super.onPostExecute(result);
		try 
		{
			// Wrapped in try so that an exception from dismissing or finishing does not skip the
			// flag reset and the timer below.
			if (dialog.isShowing())
			{
					dialog.dismiss();
			}
			// Only the two lock activities are finished. Any other caller stays open.
			if(activity instanceof LockPatternAppActivity || activity instanceof LockScreenAppActivity)
			{
				activity.finish();
			}
		} 
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Resetting the type to 1 keeps contacts from being inserted a second time. After a failed
		// restore it stays, so a later restore still brings the contacts back.
		if (result != null)
			mySharedPrefrences.setUserType(AppConstant.MASTER);
		// The TimerTask runs on the Timer's own thread after 10000 ms. It lowers both observer
		// flags even when only one of them was raised.
		Timer t = new Timer();
		t.schedule(new TimerTask()
		{
			public void run() 
			{
				MySharedPrefrences.getInstance(context).setIsSMSObserverChangeMannually(false);
				MySharedPrefrences.getInstance(context).setIsCallLogObserverChangeMannually(false);
			}
		}, 10000);
		
	}
}

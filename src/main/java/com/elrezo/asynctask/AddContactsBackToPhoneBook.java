/*
 * Loads every stored raw contact and passes the list to ContactsHelper.insertContacts on a
 * background thread, with no dialog, no preference changes and a null result.
 */
package com.elrezo.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.elrezo.bean.RawContactsBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.ContactsHelper;

import java.util.List;

/**
 * This task will unhide contacts and add them to their respective origin 
 *
 */
public class AddContactsBackToPhoneBook extends AsyncTask<String, Void, String>
{

	private DatabaseHelper databaseHelper;
	/**
	 * Built once in the constructor and reused by doInBackground.
	 */
	ContactsHelper contactsHelper;
	
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
	}
	
	public AddContactsBackToPhoneBook(Context context)
	{
		contactsHelper = new ContactsHelper(context);
		databaseHelper=DatabaseHelper.getInstance(context) ;
	}
	@Override
	protected String doInBackground(String... params)
	{
		addContacts();
		return null;
	}
	private void addContacts()
	{
		List<RawContactsBean> list=databaseHelper.fetchRawContactsBeandata();
		// AddAllUserDataBackAsyncTask uses insertContactsWhileUninstalling for the same list, and
		// this task uses insertContacts.
		contactsHelper.insertContacts(list);
	}
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
	}
}

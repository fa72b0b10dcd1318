/*
 * Deletes from the phone book, in the background, each contact whose id appears in the list,
 * through ContactsHelper, and returns true once the loop finishes.
 */
package com.elrezo.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.elrezo.bean.ContactHiddenDataBean;
import com.elrezo.helpers.ContactsHelper;

import java.util.List;

public class DeleteContactsFromPhoneBook extends AsyncTask<String, Void, Boolean> {
	ContactsHelper contactsHelper;
	private List<ContactHiddenDataBean> hiddenContactNumberList;

	public DeleteContactsFromPhoneBook(Context context,
			List<ContactHiddenDataBean> hiddenContactNumberList) {
		contactsHelper = new ContactsHelper(context);
		this.hiddenContactNumberList = hiddenContactNumberList;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Boolean doInBackground(String... params) {
		deleteContact(hiddenContactNumberList);
		return true;
	}

	private void deleteContact(List<ContactHiddenDataBean> phoneNumerList) {
		// Contacts are deleted in list order, one call to the helper per entry.
		for (int i = 0; i < phoneNumerList.size(); i++) {
			contactsHelper.deleteContact(phoneNumerList.get(i).getContactId());
		}
	}
}

/*
 * Refreshes every hidden contact in the app database from the phone's current contact data, then
 * starts DeleteContactsFromPhoneBook with the hidden contact list. For each stored contact id, the
 * phone copy is read. When it is found, the stored rows are deleted and the fresh data is saved
 * with status 1. The delete task is kept in AppConstant.
 */
package com.elrezo.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.elrezo.bean.ContactHiddenDataBean;
import com.elrezo.bean.SimpleBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.ContactsHelper;
import com.elrezo.util.AppConstant;

import java.util.HashMap;
import java.util.List;

public class UpdateContactsTask extends AsyncTask<Void, Void, Boolean> {
    private Context context;
    private DatabaseHelper databaseHelper;
    private ContactsHelper contactsHelper;

    public UpdateContactsTask(Context context) {
        this.context = context;
        databaseHelper = DatabaseHelper.getInstance(context);
        contactsHelper = new ContactsHelper(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        deleteAndUpdateContacts();
        return true;
    }

    private void deleteAndUpdateContacts() {

        List<ContactHiddenDataBean> hiddenDataBeanListCompele = databaseHelper.fetchHiddenContactBean();

        for (ContactHiddenDataBean contactHiddenDataBean : hiddenDataBeanListCompele) {
            SimpleBean simpleBeanComplete = contactsHelper.readContacts(String.valueOf(contactHiddenDataBean.getContactId()));
            // When the read bean carries contact id 0, nothing is replaced and the stored copy
            // stays as it was.
            if (simpleBeanComplete.getRawContactBean().getContactId() != 0) {
                // Deleting before saving keeps the refresh from adding fresh rows beside the old
                // ones for the same id.
                databaseHelper.deleteContact(String.valueOf(contactHiddenDataBean.getContactId()));
                databaseHelper.saveContactData(simpleBeanComplete.getRawContactBean(), simpleBeanComplete.getDataSetBeanList(), 1);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

        // The map is read after the refresh. Its "contactList" entry goes to the delete task, and
        // HashMap.get gives null if that key is absent.
        HashMap<String, List<ContactHiddenDataBean>> contactHashMap = databaseHelper.fetchBeansOfHiddenSmsContactsandCallLogs();
        AppConstant.deleteContactsFromPhoneBook = new DeleteContactsFromPhoneBook(context, contactHashMap.get("contactList"));
        AppConstant.deleteContactsFromPhoneBook.execute("");
        super.onPostExecute(aBoolean);

    }
}

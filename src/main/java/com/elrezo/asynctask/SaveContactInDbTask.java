/*
 * Reads one contact by the id in params[0] through ContactsHelper and stores it in the app
 * database with the given checked status. It then tells a HideContactsOfaParticularUser fragment
 * to close its dialog. Errors while reading or storing are printed, and the fragment is still
 * notified.
 */
package com.elrezo.asynctask;

import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;

import com.elrezo.fragments.HideContactsOfaParticularUser;
import com.elrezo.helpers.ContactsHelper;

public class SaveContactInDbTask extends AsyncTask<String, Void, String> {

    private ContactsHelper contactsHelper;
    private int checkedUncheckedStatus = 0;
    private Fragment fragment;

    public SaveContactInDbTask(Context context, int checkedUncheckedStatus, Fragment fragment) {
        this.checkedUncheckedStatus = checkedUncheckedStatus;
        contactsHelper = new ContactsHelper(context);
        this.fragment = fragment;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... params) {

        try {
            saveContactInDatabse(params[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    private void saveContactInDatabse(String contactId) {
        contactsHelper.readContactsandStoreinDataBase(contactId, checkedUncheckedStatus);

    }

    @Override
    protected void onPostExecute(String s) {

        // Each save task passes 1 in its own position: call logs first, conversations second,
        // contacts third.
        if (fragment instanceof HideContactsOfaParticularUser) {


            ((HideContactsOfaParticularUser) fragment).dismissDialog(0, 0, 1);

        }
        super.onPostExecute(s);
    }
}

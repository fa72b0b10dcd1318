/*
 * Lists device contacts that have a phone number, filtered as the user types, with a side index of
 * "#" and A to Z that jumps to the first contact under each letter. A CursorLoader queries the
 * contacts provider, and every text change restarts it with a new LIKE filter. Each finished load
 * hands the cursor to ContactListAdapter and rebuilds the letter-to-row map that the side index
 * reads. Without READ_CONTACTS permission the list, search box and index are hidden and no loader
 * starts. Tapping a contact passes its id, name, numbers and position to InvisibleHomeActivity
 * with index 1.
 */
package com.elrezo.fragments;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.InvisibleHomeActivity;
import com.elrezo.adapter.ContactListAdapter;
import com.elrezo.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactListFragment extends Fragment implements
		OnClickListener, OnItemClickListener,
		LoaderManager.LoaderCallbacks<Cursor> {
	private List<String> indexList;
	private ContactListAdapter contactListAdapter;
	private String mCurFilter;
	private ListView listView, sideIndexListView;
	private EditText searchEdittext;
	private View view;
	/**
	 * Row selected after each load finishes; it comes from the "scrollPosition" argument and is 0
	 * otherwise.
	 */
	private int scrollPosition = 0;
	private TextView noResultTextView;
	/**
	 * Maps an upper-case first character, or '#', to the row of the first contact in the current
	 * cursor that starts with it; it is rebuilt on every load.
	 */
	private Map<Character, Integer> letterPositions = new HashMap<Character, Integer>();
	/**
	 * Built with one clause per device account. For example, accounts of types t1 and t2 give
	 * "account_type != 't1' AND account_type != 't2'", and no accounts leave it empty.
	 */
	private String accountSelection = "";

	public ContactListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.contacts_fragment, container, false);
		Account[] accounts = AccountManager.get(getActivity()).getAccounts();
		for (int i = 0; i < accounts.length; i++) {
			if (accountSelection.length() != 0) {
				accountSelection += " AND ";
			}
			accountSelection += "account_type" + " != '"
					+ accounts[i].type + "'";
		}
		// Must run after the loop, because initializeVariables passes the finished
		// accountSelection to the adapter.
		initializeVariables();

		setUpAllViews();
		hideKeyboard();
		return view;
	}

	/**
	 * Method to Initialize Views and Manager classes
	 */
	private void initializeVariables() {
		listView = (ListView) view.findViewById(R.id.contactList);
		sideIndexListView = (ListView) view.findViewById(R.id.sideIndex);
		noResultTextView = (TextView) view.findViewById(R.id.noResultTextview);
		searchEdittext = (EditText) view.findViewById(R.id.searchEditText);
		contactListAdapter = new ContactListAdapter(getActivity(), this, null, accountSelection);

		Bundle arguments = this.getArguments();
		if (arguments != null) {
			// getInt returns 0 when the key is missing, which keeps the default of the top row.
			scrollPosition = arguments.getInt("scrollPosition");
		}

		view.findViewById(R.id.unhide_contacts_linear_layout).setVisibility(View.GONE);
	}

	/**
	 * Method to Initialize and Setup All View Objects and Components
	 */
	private void setUpAllViews() {
		if (!AppUtils.isPermissionGranted(getActivity(), Manifest.permission.READ_CONTACTS)) {
			listView.setVisibility(View.GONE);
			noResultTextView.setVisibility(View.VISIBLE);
			searchEdittext.setVisibility(View.GONE);
			sideIndexListView.setVisibility(View.INVISIBLE);
		} else {
			getLoaderManager().initLoader(0, null, this);
			searchEdittext.setOnClickListener(this);
			searchEdittext.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Whitespace-only text clears the filter. A kept filter is stored untrimmed
					// here, and onCreateLoader trims it.
					mCurFilter = s.toString().trim().length() > 0 ? s
							.toString() : null;
					// Restarting drops the old query so that onCreateLoader runs again with the
					// new filter.
					getLoaderManager().restartLoader(0, null, ContactListFragment.this);
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void afterTextChanged(Editable s) {
				}
			});
			listView.setAdapter(contactListAdapter);

			listView.setOnItemClickListener(ContactListFragment.this);

			/*
			 * Side index list setup
			 */
			final String alphabaticalList[] = { "#", "A", "B", "C", "D", "E",
					"F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
					"R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

			indexList = new ArrayList<String>();
			indexList.addAll(Arrays.asList(alphabaticalList));
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					getActivity(), R.layout.row_item_for_search, indexList);

			sideIndexListView.setAdapter(adapter);
			sideIndexListView.setOnItemClickListener(this);

		}

	}

	/**
	 * Method to Handle Events of Views
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}

	}

	/**
	 * Item On Click Listener for All List-Views Present in Fragment
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		switch (parent.getId()) {
		case R.id.sideIndex:
			onIndexListItemClick(parent, itemView, position, id); 
			break;

		case R.id.contactList:
			onContentListItemClick(parent, itemView, position, id);
			break;
		}
	}

	/**
	 * Opens the details of the clicked contact
	 */
	private void onContentListItemClick(AdapterView<?> parent, View itemView,
			int position, long id) {
		View contect_layout = itemView.findViewById(R.id.contactlist_layout);
		// The id, name, position and both number lists are read from tags the adapter set on the
		// row layout.
		long contactid = (Long) contect_layout.getTag();
		String name = (String) contect_layout.getTag(R.id.id_name);
		
		// Rows named "Cloud contact" do nothing when tapped.
		if (!name.equals("Cloud contact")) {
			
			int scrollPositionNo = (Integer) contect_layout
					.getTag(R.id.id_position);
			ArrayList<String> formatedNumber = (ArrayList<String>) contect_layout
					.getTag(R.id.id_number);
			ArrayList<String> unformattedNumber = (ArrayList<String>) contect_layout
					.getTag(R.id.id_unformatted_number);
			if (getActivity() instanceof InvisibleHomeActivity) {
				((InvisibleHomeActivity) getActivity())
						.updateTabfromInnerFragments(
								1,
								contactid, name, "contactlist", formatedNumber,
								unformattedNumber, scrollPositionNo);

			}
		}
	}

	/**
	 * Scrolls the contact list to the first contact starting with the clicked letter
	 */
	private void onIndexListItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		String item = (String) sideIndexListView.getAdapter().getItem(position);

		// Index items are single characters, so the first char is the map key. A letter with no
		// contact shows a toast instead of scrolling.
		if (letterPositions.get(item.charAt(0)) != null) {
			listView.setSelection(letterPositions.get(item.charAt(0)));

		} else {
			Toast.makeText(getActivity(), "No contact found", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
		// With no filter the pattern is "%", which matches every name; a filter "an" becomes
		// "%an%", which matches names containing "an" anywhere.
		String[] mSelectionArgs = { "" };
		if (mCurFilter != null) {
			mSelectionArgs[0] = "%" + mCurFilter.trim() + "%";
		} else {

			mSelectionArgs[0] = "%";
		}
		// Selects the id, name and photo id of contacts that have a phone number, sorted by name
		// ignoring case; the side index map depends on this order.
		return new CursorLoader(getActivity(),
				ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID,
						ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID },
				"display_name LIKE ? " + "AND has_phone_number = 1",
				mSelectionArgs, "display_name COLLATE NOCASE ASC ");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The alphabet indexer is built from the new cursor before the adapter swaps it in.
		contactListAdapter.initalizeAlphabetIndexer(data);
		contactListAdapter.swapCursor(data);
		// Every finished load, including one caused by typing, selects the saved scrollPosition
		// again.
		listView.setSelection(scrollPosition);
		if (data != null && data.getCount() == 0) {
			noResultTextView.setVisibility(View.VISIBLE);
		} else {
			noResultTextView.setVisibility(View.GONE);
		}

		// code for side index list
		letterPositions = new HashMap<Character, Integer>();
		// Walks the whole cursor, and because of the name sort the first row for each key is where
		// that letter begins. Example: "anna", "ben", "Bob" give A→0 and B→1.
		for (int i = 0; i < data.getCount(); i++) {
			data.moveToPosition(i);
			String name = data.getString(data
					.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
			// An empty name is filed under "#", as one that starts with a space.
			String substring = name.isEmpty() ? " " : name.substring(0, 1);

			// Keyed in upper case, as the index letters are; the first row of each letter is kept.
			char ch = Character.toUpperCase(substring.charAt(0));

			// Only a leading space maps to '#'. Digits and other symbols get their own keys, and
			// the "#" index item only ever looks up '#'.
			if (substring.equalsIgnoreCase(" ")) {
				if (!letterPositions.containsKey('#'))
					letterPositions.put('#', i);
			} else if (!letterPositions.containsKey(ch)) {
				letterPositions.put(ch, i);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor so that it stops referring to the one the loader is
		// releasing.
		contactListAdapter.swapCursor(null);

	}

	private void hideKeyboard() {
		AppUtils.hideKeyboard(getActivity());
	}

}

/*
 * Lists the contacts whose ids are stored in the app's hidden-contact database, loading each one's
 * id and display name from the device contacts provider through a CursorLoader. onCreateView
 * builds an account-type selection and reads the hidden beans. setUpAllViews then joins their ids
 * into the string that onCreateLoader puts in an IN clause, so the ids must exist before the
 * loader starts. Typing in the search box sets mCurFilter and restarts the loader. Each finished
 * load swaps the adapter's cursor and rebuilds the letter-to-row map used by the side index. Two
 * buttons start background tasks that hide or unhide call logs and messages, chosen from flags in
 * shared preferences.
 */
package com.elrezo.fragments;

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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.InvisibleHomeActivity;
import com.elrezo.adapter.ContactListAdapter;
import com.elrezo.asynctask.AddCallLogTask;
import com.elrezo.asynctask.AddConversationTask;
import com.elrezo.asynctask.HideCallLogAsyncTask;
import com.elrezo.asynctask.HideConversationAsyncTask;
import com.elrezo.bean.ContactHiddenDataBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment itself serves as the loader callbacks and as the click listener for both toggle
 * buttons, so "this" is passed to the loader manager and to setOnClickListener.
 */
public class ShowHiddenContactFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {

	private ListView	listView;
	private TextView	NoResultTextView;
	private EditText	searchEdittext;
	/**
	 * Null means no search filter. It is set only when the trimmed search text is non-empty.
	 */
	private String		mCurFilter;

	private ContactListAdapter			contactListAdapter;

	private List<ContactHiddenDataBean>	contacHiddenDataBeans;

	private DatabaseHelper				databaseHelper;
	private ListView					sideIndexListView;
	/**
	 * Maps an upper-case initial, or '#', to the first row with that initial in the current
	 * cursor. It is empty until the first load finishes, so a side-index tap before then shows the
	 * toast.
	 */
	private Map<Character, Integer>		letterPositions = new HashMap<Character, Integer>();
	private List<String>				indexList;
	private View						view;
	/**
	 * Comma-separated hidden contact ids, spliced directly into the loader's SQL IN clause.
	 */
	private String						allContactId	= "";
	private String						accountSelection=""; 
	private LinearLayout				unhide_contacts_linear_layout;
	private ImageButton					unhide_call_log_button;
	private MySharedPrefrences			mySharedPrefrences;
	private ImageButton					unhide_messages_button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.contacts_fragment, container, false);
		// Build a selection that excludes the account types present on the device
		Account[] accountList = AccountManager.get(getActivity()).getAccounts();
		// With account types "x" and "y" the loop gives "account_type != 'x' AND account_type !=
		// 'y'". With no accounts the string stays empty.
		for (int i =0; i<accountList.length;i++)
		{
			if (accountSelection.length() != 0)
			{
				accountSelection = accountSelection + " AND ";
			}
			accountSelection = accountSelection + "account_type" + " != '" +
					accountList[i].type + "'";
		}
		// initializeVariables must run first, because setUpAllViews uses the views it finds and
		// the beans it fetches.
		initializeVariables();
		setUpAllViews();
		setClickListeners();
		hideKeyboard();
		return view;
	}
	/**
	 * This method initialize all the varibles
	 */
	private void initializeVariables() {
		listView=(ListView) view.findViewById(R.id.contactList);
		NoResultTextView=(TextView) view.findViewById(R.id.noResultTextview);
		searchEdittext=(EditText) view.findViewById(R.id.searchEditText);
		sideIndexListView=(ListView) view.findViewById(R.id.sideIndex);
		databaseHelper=	DatabaseHelper.getInstance(getActivity());
		// Fetched once per view creation; later loads do not refresh this list, so the id string
		// keeps this snapshot.
		contacHiddenDataBeans=databaseHelper.fetchHiddenConatctDataBean();
		unhide_contacts_linear_layout = (LinearLayout) view.findViewById(R.id.unhide_contacts_linear_layout);
		unhide_call_log_button = (ImageButton) view.findViewById(R.id.hide_unhide_call_log_image_button);
		unhide_messages_button = (ImageButton) view.findViewById(R.id.hide_unhide_messages_image_button);
		mySharedPrefrences = MySharedPrefrences.getInstance(getActivity());
		// An unhidden state shows the plain icon and a hidden state shows the "_hide" icon;
		// onClick applies the same pairing after each toggle.
		if (mySharedPrefrences.isCallLogUnHide())
		{
			unhide_call_log_button.setImageResource(R.drawable.call);
		}
		else{
			unhide_call_log_button.setImageResource(R.drawable.call_hide);
		}
		
		if (mySharedPrefrences.isMessagesUnHide())
		{
			unhide_messages_button.setImageResource(R.drawable.message);
		}
		else
		{
			unhide_messages_button.setImageResource(R.drawable.message_hide);
		}
		// Shown by onLoadFinished once hidden contacts are found.
		unhide_contacts_linear_layout.setVisibility(View.GONE);
	}

	/**
	 * This method sets up all the views
	 */
	private void setUpAllViews() {
		// Must run before initLoader, since onCreateLoader reads allContactId.
		findConatctId();
		contactListAdapter = new ContactListAdapter(getActivity(), this, null,accountSelection);
		// Loader id 0 is shared with restartLoader in the text watcher, so each keystroke replaces
		// this loader's query.
		getLoaderManager().initLoader(0, null, this);
		searchEdittext.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence newText, int start, int before, int count) {
				// Whitespace-only text counts as no filter. Non-empty text is kept untrimmed and
				// trimmed later in onCreateLoader.
				mCurFilter = (newText.toString().trim().length() > 0 ? newText.toString() : null);
				getLoaderManager().restartLoader(0, null, ShowHiddenContactFragment.this);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});
		// The "#" entry matches the '#' key that onLoadFinished uses for empty or space-led names.
		String[] alphabaticalList = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
				"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
		indexList=new ArrayList<String>();
		indexList.addAll(Arrays.asList(alphabaticalList));
		ArrayAdapter<String> alphabaticalListAdapter = new ArrayAdapter<String>(getActivity(),
				R.layout.row_item_for_search, indexList);
		sideIndexListView.setAdapter(alphabaticalListAdapter); 
		sideIndexListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				String item = (String) sideIndexListView.getAdapter().getItem(position);
				// The first character of the tapped entry is the map key, so "#" looks up '#' and
				// "C" looks up 'C'.
				if(letterPositions.get(item.charAt(0))!=null){
					listView.setSelection(letterPositions.get(item.charAt(0)));
				}
				else
				{
					Toast.makeText(getActivity(), "No contact found", Toast.LENGTH_SHORT).show();
				}
			}
		});
		listView.setAdapter(contactListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// The contact's details come from tags on the row's layout. The casts require a
				// Long id, a String name, an Integer position and string lists there, or a
				// ClassCastException is thrown.
				View contact_layout = view.findViewById(R.id.contactlist_layout);
				long contactid = (Long)contact_layout.getTag();
				String name = (String) contact_layout.getTag(R.id.id_name);
				int scrollPosition = (Integer)contact_layout.getTag(R.id.id_position);
				ArrayList<String> number = (ArrayList<String>) contact_layout.getTag(R.id.id_number);
				ArrayList<String> unformattedNumber = (ArrayList<String>) contact_layout.getTag(R.id.id_unformatted_number);
				
				// With any other host activity the tap does nothing.
				if(getActivity() instanceof InvisibleHomeActivity)
				{
					((InvisibleHomeActivity) getActivity()).updateTabfromInnerFragments(1, contactid, name, "hiddencontactdetails",number,unformattedNumber,scrollPosition);
				}
			}
		});
		// Sets the search box's starting visibility from the bean count; onLoadFinished resets it
		// once results arrive.
		if(contacHiddenDataBeans.size()==0){
			searchEdittext.setVisibility(View.GONE);
		}
		else
		{
			searchEdittext.setVisibility(View.VISIBLE);
		}
	}

	private void setClickListeners() {
		unhide_call_log_button.setOnClickListener(this);
		unhide_messages_button.setOnClickListener(this);
	}
	private void hideKeyboard() {
		AppUtils.hideKeyboard(getActivity());
	}

	// Builds a comma-separated list of the hidden contact ids
	private void findConatctId(){
		// The loop stops before the last bean so that the last id is appended without a trailing
		// comma. For example, ids 4, 7 and 9 give "4,7,9". It starts empty on each call, so a
		// rebuilt view does not add to the ids of the one before; an empty list leaves it empty.
		allContactId="";
		for(int i=0 ;i<contacHiddenDataBeans.size()-1;i++){
			allContactId=allContactId+String.valueOf(contacHiddenDataBeans.get(i).getContactId())+",";
		}
		if(contacHiddenDataBeans.size()>0){
			allContactId=allContactId+String.valueOf(contacHiddenDataBeans.get(contacHiddenDataBeans.size()-1).getContactId());
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		String mSelectionClause;
		String[] mSelectionArgs = new String[1];
		// Both branches build the same clause; the filter only changes the bound argument. The
		// name is passed as an argument, while the ids are concatenated into the SQL.
		if (mCurFilter != null) {
			mSelectionClause = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? " + "AND " + ContactsContract.Contacts._ID + " IN "
					+ "(" + allContactId + ")";

			// For example, typed text " ann " becomes the pattern "%ann%".
			mSelectionArgs[0] = "%" + mCurFilter.trim() + "%";
		} else {
			mSelectionClause = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? AND " + ContactsContract.Contacts._ID + " IN " + "("
					+ allContactId + ")";
			// "%" matches any non-null display name, so every hidden contact is listed.
			mSelectionArgs[0] = "%";
		}

		// Case-insensitive sort by name
		String	sortOrder	= ContactsContract.Contacts.DISPLAY_NAME+" COLLATE NOCASE ASC ";
		// Returns a new CursorLoader
		return new CursorLoader(getActivity(), ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME }, mSelectionClause, mSelectionArgs, sortOrder);
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		contactListAdapter.swapCursor(data);
		// An empty result hides the search box and the unhide bar and shows the no-hidden-contact
		// message.
		if (data != null && data.getCount() == 0) {
			NoResultTextView.setVisibility(View.VISIBLE);
			searchEdittext.setVisibility(View.GONE);
			NoResultTextView.setText(R.string.no_hidden_contact);
			unhide_contacts_linear_layout.setVisibility(View.GONE);
		}
		else  {
			searchEdittext.setVisibility(View.VISIBLE);
			NoResultTextView.setVisibility(View.GONE);
			unhide_contacts_linear_layout.setVisibility(View.VISIBLE);
		}

		// A fresh map is built on each load, so positions from an earlier cursor or filter never
		// linger.
		letterPositions = new HashMap<Character, Integer>();
		for (int i = 0; data != null && i < data.getCount(); i++) {
			data.moveToPosition(i);
			String name= data.getString(data.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME));
			// An empty name is treated as starting with a space, so it falls into the "#" entry
			// below.
			String head= name.isEmpty() ? " " : name.substring(0, 1);
			char heading=Character.toUpperCase(head.charAt(0));
			// Empty names and names whose first character is a space are filed under the "#" entry
			// of the side index. Letters are keyed in upper case, as the index shows them, and the
			// first row of each is kept.
			if(head.equalsIgnoreCase(" ")){
				if(!letterPositions.containsKey('#'))
					letterPositions.put('#',i);
			}
			else if(!letterPositions.containsKey(heading)){
				letterPositions.put(heading,i);
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Clears the adapter's cursor when the loader is reset, so the adapter holds none after
		// that point.
		contactListAdapter.swapCursor(null);
	}
	@Override
	public void onClick(View v) {
		// Each branch reads the current preference flag and starts the opposite task. The icon is
		// set directly here, and initializeVariables sets it again from the preference the next
		// time the view is created.
		switch (v.getId()) {
		case R.id.hide_unhide_call_log_image_button:
			if (mySharedPrefrences.isCallLogUnHide())
			{
				startHidingOfCalllogs();
				unhide_call_log_button.setImageResource(R.drawable.call_hide);
			}else
			{
				startUnhidingOfCalllogs();
				unhide_call_log_button.setImageResource(R.drawable.call);
			}
			// The last tapped button gets the selected background and the other gets a normal one;
			// the call button uses its "_right" variant.
			unhide_call_log_button.setBackgroundResource(R.drawable.photo_btn_selected);
			unhide_messages_button.setBackgroundResource(R.drawable.photo_btn_normal);
			break;
		case R.id.hide_unhide_messages_image_button:
			if (mySharedPrefrences.isMessagesUnHide())
			{
				starthidingOfMessages();
				unhide_messages_button.setImageResource(R.drawable.message_hide);
			}else
			{
				startUnhidingOfMessages();
				unhide_messages_button.setImageResource(R.drawable.message);
			}
			unhide_call_log_button.setBackgroundResource(R.drawable.photo_btn_normal_right);
			unhide_messages_button.setBackgroundResource(R.drawable.photo_btn_selected);
			break;
		}
	}

	/**
	 * Each task is created with the host activity and started at once. The unhide tasks receive
	 * one empty-string argument, and the hide tasks receive none.
	 */
	private void startUnhidingOfCalllogs() {
		new AddCallLogTask(getActivity()).execute("");
	}

	private void startHidingOfCalllogs() {
		new HideCallLogAsyncTask(getActivity()).execute();
	}
	private void startUnhidingOfMessages() {
		new AddConversationTask(getActivity()).execute("");
	}

	private void starthidingOfMessages() {
		new HideConversationAsyncTask(getActivity()).execute();
	}
}

package com.elrezo.fragments;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.InvisibleHomeActivity;
import com.elrezo.asynctask.AddCallLogsBackToLogsofSingleUserTask;
import com.elrezo.asynctask.AddConversationInPhoneForSingleUserTask;
import com.elrezo.asynctask.SaveCallLogInDatabaseTask;
import com.elrezo.asynctask.SaveContactInDbTask;
import com.elrezo.asynctask.SaveConversationTask;
import com.elrezo.bean.ContactHiddenDataBean;
import com.elrezo.bean.TransferDataBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.util.List;

/**
 * Lets the user choose which data (contact, call log, messages) of a single
 * contact is hidden.
 */
public class HideContactsOfaParticularUser extends Fragment implements View.OnClickListener {
	private DatabaseHelper databaseHelper;
	private ContactHiddenDataBean contactHiddenDataBean;
	private Button submitButton;
	private long contactID;
	private TextView contactNameTextView;
	private CheckBox messagesCheckBox, callLogCheckBox, contactCheckBox;
	private View view;
	private List<String> formattedNumberList, unformattedNumberList;
	private TransferDataBean transferDataBean;
	private String name, fromWhere;
	private ProgressDialog dialog;
	private int callDoneCount, smsDoneCount, contactDoneCount;
	private int scrollPosition;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.hide_contact_details_of_singleuser, container, false);
		initializeVariables();
		setUpAllViews();
		setDetailsFromDb();
		hideKeyboard();
		return view;
	}

	/**
	 * Initialize key variables.
	 */
	private void initializeVariables() {
		databaseHelper = DatabaseHelper.getInstance(getActivity());
		// Requires a TransferDataBean under "data". The formatted list is read by the same index
		// as the unformatted list, so it must be at least as long and in the same order.
		transferDataBean = (TransferDataBean) getArguments().getSerializable("data");
		contactID = transferDataBean.getContactID();
		name = transferDataBean.getName();
		fromWhere = transferDataBean.getFromWhere();
		formattedNumberList = transferDataBean.getFormatedNumber();
		unformattedNumberList = transferDataBean.getUnformattedNumber();
		scrollPosition = transferDataBean.getScrollPosition();
		submitButton = (Button) view.findViewById(R.id.submitButton);
		messagesCheckBox = (CheckBox) view.findViewById(R.id.textmsg_lock_checkbox);
		callLogCheckBox = (CheckBox) view.findViewById(R.id.calllog_lock_checkbox);
		contactCheckBox = (CheckBox) view.findViewById(R.id.contact_lock_checkbox);
		contactNameTextView = (TextView) view.findViewById(R.id.contactname_textview);
		contactNameTextView.setText(name);
		dialog = new ProgressDialog(getActivity());
	}

	/**
	 * To Sett up Views
	 */
	private void setUpAllViews() {
		submitButton.setOnClickListener(this);
		contactNameTextView.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contactname_textview:
			// Goes back to tab 1 when opened from the contact list, otherwise to tab 2, passing
			// the saved scroll position.
			if (fromWhere.equalsIgnoreCase("contactlist")) {
				((InvisibleHomeActivity) getActivity())
						.updateTabForContactsFromInnerFragments(1,
								scrollPosition);
			} else {
				((InvisibleHomeActivity) getActivity()).updateTabForContactsFromInnerFragments(
						2, scrollPosition);
			}

			break;
		case R.id.submitButton:
			save_WhichData_isToBe_Hidden();
			setDetailsFromDb();
			break;
		}
	}

	/**
	 * Setting details of particular object from Database
	 */
	private void setDetailsFromDb() {
		// Only the first saved row is read. Checkboxes are only ever set to checked here, never
		// cleared.
		List<ContactHiddenDataBean> savedValue = databaseHelper.fetchContactSavedInfo(contactID);
		if (savedValue != null && savedValue.size() > 0) {
			if (savedValue.get(0).getContactList() == 1) {
				contactCheckBox.setChecked(true);
			}
			if (savedValue.get(0).getCallList() == 1) {
				callLogCheckBox.setChecked(true);
			}
			if (savedValue.get(0).getTextMessage() == 1) {
				messagesCheckBox.setChecked(true);
			}
		}
	}

	/**
	 * Check which data is to Be Hidden/UnHidden.
	 */
	private void save_WhichData_isToBe_Hidden() {
		// Each number gets a fresh bean in the shared contactHiddenDataBean field.
		// saveDetailsOfUser and the task constructors read that field, so they must run in the
		// same iteration. The completion counts start again for each submit.
		callDoneCount = smsDoneCount = contactDoneCount = 0;
		for (int i = 0; i < unformattedNumberList.size(); i++) {
			contactHiddenDataBean = new ContactHiddenDataBean(0, 0, 0);
			if (callLogCheckBox.isChecked()) {
				contactHiddenDataBean.setCallList(1);
			} else {
				contactHiddenDataBean.setCallList(0);
			}
			if (contactCheckBox.isChecked()) {
				contactHiddenDataBean.setContactList(1);
			} else {
				contactHiddenDataBean.setContactList(0);
			}
			if (messagesCheckBox.isChecked()) {
				contactHiddenDataBean.setTextMessage(1);
			} else {
				contactHiddenDataBean.setTextMessage(0);
			}
			contactHiddenDataBean.setContactId(contactID);
			contactHiddenDataBean.setPhoneNumber(formattedNumberList.get(i));
			contactHiddenDataBean.setUnformattedPhoneNumber(unformattedNumberList.get(i));
			saveDetailsOfUser(formattedNumberList.get(i), unformattedNumberList.get(i));
		}
	}

	/**
	 * Saving Details of User
	 * 
	 * @param phoneNumber
	 * @param unformattedNumber
	 */
	private void saveDetailsOfUser(String phoneNumber, String unformattedNumber) {
		// When all three options are unchecked, the stored row for the contact is deleted instead
		// of saving zeros.
		if (contactHiddenDataBean.getCallList() == 0
				&& contactHiddenDataBean.getContactList() == 0
				&& contactHiddenDataBean.getTextMessage() == 0) {
			databaseHelper.deleteUnLockedDataFromContactBean(contactID);
		} else {
			databaseHelper.addOrUpdateContactDetails(contactHiddenDataBean);
		}
		startDialog();
		// For each kind of data, an unchecked box either deletes the stored copy, when the unhide
		// preference is set, or restores it to the phone through a task. A checked box saves it
		// through a task. Synchronous branches count their completion at once.
		if (contactHiddenDataBean.getCallList() == 0) {
			if (MySharedPrefrences.getInstance(getActivity()).isCallLogUnHide()) {
				databaseHelper.deleteCallLogOfParticularNumber(unformattedNumber);
				dismissDialog(1, 0, 0);
			} else {
				addCallLogBackToPhone(unformattedNumber);
			}
		} else {
			saveCallLog(unformattedNumber);
		}
		if (contactHiddenDataBean.getTextMessage() == 0) {
			if (MySharedPrefrences.getInstance(getActivity()).isMessagesUnHide()) {
				databaseHelper.deleteConversationBeanOfParticularNumber(unformattedNumber);
				dismissDialog(0, 1, 0);
			} else {
				addMessagesBackToPhone(unformattedNumber);
			}
		} else {
			saveConversation(unformattedNumber);
		}
		if (contactHiddenDataBean.getContactList() == 0) {
			databaseHelper.deleteContact(String.valueOf(contactID));
			dismissDialog(0, 0, 1);
		} else {
			saveContact(contactID);
		}

	}

	/**
	 * Add Conversation of Particular Number back to Phone.
	 * 
	 * @param unformattedNumber
	 */
	private void addMessagesBackToPhone(String unformattedNumber) {
		new AddConversationInPhoneForSingleUserTask(this, getActivity(), unformattedNumber).execute("");
	}

	/**
	 * Add Call Logs Of Particular Number Back to Phone
	 * 
	 * @param unformattedNumber
	 */
	private void addCallLogBackToPhone(String unformattedNumber) {
		new AddCallLogsBackToLogsofSingleUserTask(this, getActivity(), unformattedNumber).execute("");
	}

	/**
	 * Change Fragment To ContanctList Page or Hidden Contact List page
	 */
	private void changeFragment() {
		if (fromWhere.equalsIgnoreCase("contactlist")) {
			((InvisibleHomeActivity) getActivity()).updateTabForContactsFromInnerFragments(
					1, scrollPosition);
		} else {
			((InvisibleHomeActivity) getActivity()).updateTabForContactsFromInnerFragments(
					2, scrollPosition);
		}
	}

	/**
	 * Task to add or delete Call log per contact.
	 */
	public void saveCallLog(String phoneNumber) {
		new SaveCallLogInDatabaseTask(getActivity(), contactHiddenDataBean.getCallList(), this).execute(phoneNumber);
	}

	/**
	 * Task to add or delete Conversation per contact.
	 */
	public void saveConversation(String phoneNumber) {
		new SaveConversationTask(getActivity(), contactHiddenDataBean.getTextMessage(), this).execute(phoneNumber);
	}

	/**
	 * Task to add or delete Contact per contact.
	 */
	public void saveContact(long contactId) {
		new SaveContactInDbTask(getActivity(), contactHiddenDataBean.getContactList(), this).execute(String.valueOf(contactId));
	}

	private void hideKeyboard() {
		AppUtils.hideKeyboard(getActivity());
	}

	/**
	 * The dialog is made non-cancelable so the user cannot close it while the tasks run.
	 */
	private void startDialog() {
		dialog.setMessage("Please Wait...");
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * Each call counts only the first argument equal to 1. The dialog closes and navigation
	 * happens only after the call, SMS and contact work has finished for every number.
	 */
	public void dismissDialog(int numOfCall, int numOfSms, int numOfContact) {
		if (numOfCall == 1) {
			callDoneCount++;
		} else if (numOfSms == 1) {
			smsDoneCount++;
		} else if (numOfContact == 1) {
			contactDoneCount++;
		}
		int numberCount = unformattedNumberList.size();
		if (callDoneCount == numberCount && smsDoneCount == numberCount && contactDoneCount == numberCount) {
			try {
				// Requiring a showing dialog means a later completion call neither dismisses again
				// nor navigates twice. Exceptions here are swallowed.
				if ((dialog != null) && dialog.isShowing()) {
					dialog.dismiss();
					changeFragment();
				}
			} catch (Exception e) {
			}
		}
	}
}

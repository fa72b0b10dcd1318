/*
 * Tests hiding contacts together with their call logs and messages through the home activity's
 * contacts and hidden-contacts tabs, on top of Robolectric's content providers. Before each test
 * two contacts are inserted as raw contact, name and phone rows, each with one call and one
 * message, and then the home activity is built. Tests act by view id, then count the rows left on
 * the phone through the resolver and the rows moved into DatabaseHelper's tables. Some tests also
 * switch between the one_btn and two_btn unlocks from TestSupport and check what each leaves on
 * the phone.
 */
package com.elrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Fragment;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.adapter.ContactListAdapter;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.fragments.ContactListFragment;
import com.elrezo.fragments.HideContactsOfaParticularUser;
import com.elrezo.fragments.ShowHiddenContactFragment;
import com.elrezo.sharedprefrences.MySharedPrefrences;

/** Hiding contacts with their call logs and messages: tab 1 (contacts) and tab 5 (hidden contacts). */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * Parsed by hand rather than taken from a platform constant; inserts and counts use its
	 * "address" and "body" columns by name.
	 */
	private static final Uri SMS = Uri.parse("content://sms");
	/**
	 * One shared string per contact keeps inserts and the equality-based counts in step.
	 */
	private static final String ALICE = "555-0101", BOB = "555-0202";
	private final Context context = RuntimeEnvironment.getApplication();
	private final ContentResolver resolver = context.getContentResolver();
	private InvisibleHomeActivity home;
	private DatabaseHelper db;

	@Before
	public void setUp() throws Exception {
		TestSupport.setupDone();
		db = DatabaseHelper.getInstance(context);
		addContact("Alice Smith", ALICE);
		addContact("Bob Jones", BOB);
		// The activity is built after both contacts exist, so its first load sees them.
		home = Robolectric.buildActivity(InvisibleHomeActivity.class).setup().get();
		idle();
	}

	/** A contact with a name and a number, one call and one message from it; returns its raw contact id. */
	private long addContact(String name, String number) {
		// The id comes from the inserted row's URI; in a fresh provider the first contact gets 1,
		// which the SIP test relies on.
		long raw = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, new ContentValues()));
		ContentValues row = new ContentValues();
		row.put(Data.RAW_CONTACT_ID, raw);
		row.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
		row.put(StructuredName.DISPLAY_NAME, name);
		resolver.insert(Data.CONTENT_URI, row);
		// The same values are reused: the raw contact id stays, and since DISPLAY_NAME and NUMBER
		// are both the data1 column, the number overwrites the name in this second row.
		row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		row.put(Phone.NUMBER, number);
		resolver.insert(Data.CONTENT_URI, row);
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, number);
		// Dates differ per contact, e.g. 1001 and 1002, so calls stay apart where stored rows are
		// matched by date, as DatabaseHelperTest shows.
		call.put(CallLog.Calls.DATE, 1000 + raw);
		call.put(CallLog.Calls.DURATION, 30);
		call.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
		resolver.insert(CallLog.Calls.CONTENT_URI, call);
		ContentValues sms = new ContentValues();
		sms.put("address", number);
		sms.put("body", "Hi from " + name);
		resolver.insert(SMS, sms);
		return raw;
	}

	private void idle() {
		TestSupport.idle(home);
	}

	private void click(int id) {
		home.findViewById(id).performClick();
		idle();
	}

	private ListView list() {
		return (ListView) home.findViewById(R.id.contactList);
	}

	/** The names the list shows, in order. */
	private String names() {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < list().getChildCount(); i++) {
			// Joined with a bare comma, e.g. "Alice Smith,Bob Jones", the form the assertions
			// compare against.
			shown.append(shown.length() > 0 ? "," : "")
					.append(((TextView) list().getChildAt(i).findViewById(R.id.contactName_textview)).getText());
		}
		return shown.toString();
	}

	private void openContact(String name) {
		for (int i = 0; i < list().getChildCount(); i++) {
			View row = list().getChildAt(i);
			if (name.equals(((TextView) row.findViewById(R.id.contactName_textview)).getText().toString())) {
				// Goes through the list's item click listener with the row's own position and id,
				// as a tap would, then idles so the details screen opens.
				list().performItemClick(row, i, list().getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		throw new AssertionError(name + " not shown in " + names());
	}

	/** Ticks the boxes as given (contact, call log, messages) and submits. */
	private void submit(boolean contact, boolean calls, boolean messages) {
		((CheckBox) home.findViewById(R.id.contact_lock_checkbox)).setChecked(contact);
		((CheckBox) home.findViewById(R.id.calllog_lock_checkbox)).setChecked(calls);
		((CheckBox) home.findViewById(R.id.textmsg_lock_checkbox)).setChecked(messages);
		// The boxes are set before the click, and the click idles, so the submit sees all three
		// states.
		click(R.id.submitButton);
	}

	private int calls(String number) {
		return count(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER, number);
	}

	private int messages(String number) {
		return count(SMS, "address", number);
	}

	private int count(Uri uri, String column, String value) {
		// One bound argument and an exact match; the cursor is closed in finally even if getCount
		// throws.
		Cursor cursor = resolver.query(uri, null, column + " = ?", new String[] { value }, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	private void hideAlice() {
		click(R.id.tab_contacts);
		openContact("Alice Smith");
		submit(true, true, true);
	}

	private Object screen() {
		// Whichever fragment now fills fragment_container, so tests can tell which screen a submit
		// returned to.
		return home.getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	@Test
	public void hidingAContactTakesItsCallsAndMessagesOffThePhoneIntoTheApp() {
		hideAlice();

		// After a submit the app returns to the contact list.
		assertTrue(screen() instanceof ContactListFragment);
		assertEquals(0, calls(ALICE));
		assertEquals(0, messages(ALICE));
		assertEquals(1, calls(BOB));
		assertEquals(1, messages(BOB));
		// Exactly one call, one conversation and one raw contact move into the app, all from
		// ALICE; BOB's rows stay on the phone.
		assertEquals(ALICE, db.fetchCallLogInfoBeandata().get(0).getNumber());
		assertEquals(1, db.fetchConversationBean().size());
		assertEquals(1, db.fetchRawContactsBeandata().size());
		click(R.id.tab_hidden_contacts);
		assertEquals("Alice Smith", names());
		assertEquals(View.VISIBLE, home.findViewById(R.id.unhide_contacts_linear_layout).getVisibility());
	}

	@Test
	public void hiddenCallLogsAndMessagesComeBackAndHideAgain() {
		hideAlice();
		click(R.id.tab_hidden_contacts);

		// The first click on each button restores the hidden rows and toasts; the second click
		// hides them again.
		click(R.id.hide_unhide_call_log_image_button);
		assertEquals(1, calls(ALICE));
		assertEquals("Call logs restored to the phone", ShadowToast.getTextOfLatestToast());
		click(R.id.hide_unhide_messages_image_button);
		assertEquals(1, messages(ALICE));
		assertEquals("Messages restored to the phone", ShadowToast.getTextOfLatestToast());

		// While they are shown, a newly hidden contact keeps its calls and messages on the phone.
		click(R.id.tab_contacts);
		openContact("Bob Jones");
		// With the contact box unticked and calls shown, the newly hidden calls and messages stay
		// on the phone.
		submit(false, true, true);
		assertEquals(1, calls(BOB));
		assertEquals(1, messages(BOB));

		click(R.id.tab_hidden_contacts);
		click(R.id.hide_unhide_call_log_image_button);
		assertEquals("Call logs hidden", ShadowToast.getTextOfLatestToast());
		click(R.id.hide_unhide_messages_image_button);
		assertEquals("Messages hidden", ShadowToast.getTextOfLatestToast());
		// After hiding again, none of the four rows remain, both shown flags read false and the
		// app holds both contacts' calls.
		assertEquals(0, calls(ALICE) + calls(BOB) + messages(ALICE) + messages(BOB));
		assertFalse(MySharedPrefrences.getInstance(context).isCallLogUnHide());
		assertFalse(MySharedPrefrences.getInstance(context).isMessagesUnHide());
		assertEquals(2, db.fetchCallLogInfoBeandata().size());
	}

	@Test
	public void hiddenContactStaysHiddenThroughTheGuestAndMasterUnlocks() {
		hideAlice();
		TestSupport.unlock(R.id.one_btn);
		assertEquals(1, count(Data.CONTENT_URI, Phone.NUMBER, ALICE));
		TestSupport.unlock(R.id.two_btn);
		assertEquals(0, count(Data.CONTENT_URI, Phone.NUMBER, ALICE) + calls(ALICE) + messages(ALICE));
		// BOB's number row, call and message add up to 3.
		assertEquals(3, count(Data.CONTENT_URI, Phone.NUMBER, BOB) + calls(BOB) + messages(BOB));

		TestSupport.unlock(R.id.one_btn);
		assertEquals(1, count(Data.CONTENT_URI, Phone.NUMBER, ALICE));
		// After one_btn ALICE's number is back but her calls and messages are not, until the
		// hidden tab buttons restore them.
		assertEquals(0, calls(ALICE) + messages(ALICE));
		click(R.id.tab_hidden_contacts);
		click(R.id.hide_unhide_call_log_image_button);
		click(R.id.hide_unhide_messages_image_button);
		assertEquals(1, calls(ALICE));
		assertEquals(1, messages(ALICE));

		TestSupport.unlock(R.id.two_btn);
		// two_btn removes the number and messages again.
		assertEquals(0, count(Data.CONTENT_URI, Phone.NUMBER, ALICE) + messages(ALICE));
	}

	@Test
	public void hiddenContactsSipAddressComesBackOnTheMasterUnlockAndOnUninstall() {
		ContentValues sip = new ContentValues();
		// Raw contact 1 is the first one inserted in setUp.
		sip.put(Data.RAW_CONTACT_ID, 1); // Alice's
		sip.put(Data.MIMETYPE, SipAddress.CONTENT_ITEM_TYPE);
		sip.put(SipAddress.SIP_ADDRESS, "alice@sip.example");
		resolver.insert(Data.CONTENT_URI, sip);
		hideAlice();
		TestSupport.unlock(R.id.two_btn);
		assertEquals(0, count(Data.CONTENT_URI, SipAddress.SIP_ADDRESS, "alice@sip.example"));
		TestSupport.unlock(R.id.one_btn);
		assertEquals(1, count(Data.CONTENT_URI, SipAddress.SIP_ADDRESS, "alice@sip.example"));
		TestSupport.unlock(R.id.two_btn);
		// Called directly and followed by idle, since no button is clicked.
		home.onUninstallClick();
		idle();
		assertEquals(1, count(Data.CONTENT_URI, SipAddress.SIP_ADDRESS, "alice@sip.example"));
	}

	@Test
	public void uncheckingAHiddenContactBringsItsCallsAndMessagesBack() {
		hideAlice();
		click(R.id.tab_hidden_contacts);
		openContact("Alice Smith");
		// Reopening a hidden contact shows the boxes as they were saved.
		assertTrue(((CheckBox) home.findViewById(R.id.calllog_lock_checkbox)).isChecked());

		submit(false, false, false);

		// Unticking all boxes unhides the contact entirely: the screen stays on the hidden tab,
		// which is now empty, the rows go back to the phone and the app's call and conversation
		// tables are empty.
		assertTrue(screen() instanceof ShowHiddenContactFragment);
		assertEquals("No hidden contacts", ((TextView) home.findViewById(R.id.noResultTextview)).getText().toString());
		assertEquals(1, calls(ALICE));
		assertEquals(1, messages(ALICE));
		assertEquals(0, db.fetchCallLogInfoBeandata().size() + db.fetchConversationBean().size());
	}

	@Test
	public void searchAndSideIndexFindContactsByName() {
		click(R.id.tab_contacts);
		assertEquals("Alice Smith,Bob Jones", names());

		((EditText) home.findViewById(R.id.searchEditText)).setText("jon");
		idle();
		// Lowercase "jon" finds "Bob Jones", so the search ignores case.
		assertEquals("Bob Jones", names());
		((EditText) home.findViewById(R.id.searchEditText)).setText("zed");
		idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.noResultTextview).getVisibility());

		((EditText) home.findViewById(R.id.searchEditText)).setText("");
		idle();
		ListView index = (ListView) home.findViewById(R.id.sideIndex);
		// Index entry 2 selects list row 1; entry 3 finds no contact and only toasts.
		index.performItemClick(index.getChildAt(2), 2, 2);
		assertEquals(1, list().getSelectedItemPosition());
		index.performItemClick(index.getChildAt(3), 3, 3);
		assertEquals("No contact found", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactWithNoNameOrNumberGetsARowOfItsOwn() {
		// A raw contact with no data rows has no name or number.
		resolver.insert(RawContacts.CONTENT_URI, new ContentValues());
		Cursor contacts = resolver.query(Contacts.CONTENT_URI, null, null, null, Contacts.DISPLAY_NAME);
		ContactListAdapter adapter = new ContactListAdapter(home, null, contacts, "");
		adapter.initalizeAlphabetIndexer(contacts);
		// The view made for position 1 is passed back as convertView for position 0; the nameless
		// contact sorts first because SQLite orders NULL first, so the recycled row must show an
		// empty number instead of the other contact's.
		View row = adapter.getView(0, adapter.getView(1, null, null), null);
		assertEquals("", ((TextView) row.findViewById(R.id.contactNumber_textview)).getText().toString());
	}

	@Test
	public void sideIndexJumpsToTheFirstContactOfTheLetterAndWaitsForTheList() {
		// A third name starting with A; after hiding ALICE's contact and this one, the hidden tab
		// holds two A names.
		addContact("Amy Adams", "555-0303");
		hideAlice();
		openContact("Amy Adams");
		submit(true, false, false);
		for (int tab : new int[] { R.id.tab_contacts, R.id.tab_hidden_contacts }) {
			home.findViewById(tab).performClick();
			home.getFragmentManager().executePendingTransactions();
			ListView index = (ListView) home.findViewById(R.id.sideIndex);
			// A null view is passed; before the list has loaded, the index finds nothing and
			// toasts.
			index.performItemClick(null, 1, 1); // before the list has loaded
			assertEquals("No contact found", ShadowToast.getTextOfLatestToast());
			idle();
			// Selecting row 1 first makes a jump to row 0 visible in the assertion.
			list().setSelection(1);
			index.performItemClick(null, 1, 1);
			assertEquals(0, list().getSelectedItemPosition());
		}
	}

	@Test
	public void hiddenContactsViewBuiltAgainSearchesTheSameContacts() {
		hideAlice();
		click(R.id.tab_hidden_contacts);
		Fragment hidden = (Fragment) screen();
		// Detaching and attaching rebuilds the fragment's view; the search must still run over the
		// hidden contacts.
		home.getFragmentManager().beginTransaction().detach(hidden).commitNow();
		home.getFragmentManager().beginTransaction().attach(hidden).commitNow();
		((EditText) home.findViewById(R.id.searchEditText)).setText("a");
		idle();
		assertEquals("Alice Smith", names());
	}

	@Test
	public void hidingAContactWithTwoNumbersWaitsForTheWorkOnBoth() {
		long raw = addContact("Carl Reed", "555-0303");
		ContentValues row = new ContentValues();
		row.put(Data.RAW_CONTACT_ID, raw);
		row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		row.put(Phone.NUMBER, "555-0404");
		resolver.insert(Data.CONTENT_URI, row);
		click(R.id.tab_contacts);
		openContact("Carl Reed");
		// Once overridden, AsyncTask work queues in the paused executor and runs only on runNext
		// or runAll.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		submit(true, true, true);
		for (int i = 0; i < 3; i++) // the first number's call log, messages and contact
			tasks.runNext();
		shadowOf(Looper.getMainLooper()).idle();
		// After three tasks, the first number's work, the app still shows the hide screen, so it
		// waits for the second number's work.
		assertTrue(screen() instanceof HideContactsOfaParticularUser);
		tasks.runAll();
		idle();
		assertTrue(screen() instanceof ContactListFragment);
	}

	@Test
	public void submittingWithNoBoxCheckedChangesNothing() {
		click(R.id.tab_contacts);
		openContact("Bob Jones");

		submit(false, false, false);

		assertTrue(screen() instanceof ContactListFragment);
		assertEquals("Alice Smith,Bob Jones", names());
		assertEquals(1, calls(BOB));
		assertEquals(1, messages(BOB));
		// With no box checked, no hidden contact data is stored.
		assertEquals(0, db.fetchHiddenConatctDataBean().size());
		click(R.id.tab_hidden_contacts);
		assertEquals("No hidden contacts", ((TextView) home.findViewById(R.id.noResultTextview)).getText().toString());
	}
}

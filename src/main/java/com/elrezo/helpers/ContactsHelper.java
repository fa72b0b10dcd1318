/*
 * Moves phone-book contacts between the Android contacts provider and the app's SQLite store.
 * readContactsandStoreinDataBase reads a contact's first raw-contacts row and all its Data rows
 * into beans whose numbered slots mirror the provider's DATAn columns, then saves them through
 * DatabaseHelper; readContacts reads the same way but returns the beans. The two insert methods
 * rebuild each stored contact as one batch, a raw-contact insert followed by its data rows, then
 * look up the new contact id and pass it to the store. deleteContact removes a contact's raw
 * contacts and clears the stored added flag. The readers share one selection-argument array on the
 * instance.
 */
package com.elrezo.helpers;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.SipAddress;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.elrezo.asynctask.DeleteContactsFromPhoneBook;
import com.elrezo.bean.ContactHiddenDataBean;
import com.elrezo.bean.DataSetBean;
import com.elrezo.bean.RawContactsBean;
import com.elrezo.bean.SimpleBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.util.AppConstant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One instance serves one Context: every provider call goes through that Context's
 * ContentResolver, and every stored record goes through the DatabaseHelper fetched for it in the
 * constructor.
 */
public class ContactsHelper {

	/**
	 * Source of the ContentResolver for all queries and batches. It is also passed to
	 * getContactIDFromRawContactID and to the delete task that insertContacts starts.
	 */
	private Context context;
	/**
	 * Store behind all saved beans: saveContactData writes them, fetchDataSetList reads the data
	 * rows back, and the update calls receive the new contact id after a restore.
	 */
	private DatabaseHelper databaseHelper;
	// Constants fields
	private final String RAWCONTACTS_SELECTION = Data.CONTACT_ID + " = ?";
	/**
	 * One-slot argument array for RAWCONTACTS_SELECTION, which matches on contact_id in both
	 * RawContacts and Data, so one id can match several raw contacts. Both readers overwrite this
	 * slot with their contactId before querying, so calls on one instance must not overlap, or a
	 * query may run with the other call's id.
	 */
	private String[] rawContacts_SelectionArgs = new String[] { "" };
	/**
	 * Data rows come back ordered by MIME type, so rows of one kind, such as all phone numbers,
	 * sit next to each other in the list that is built from them.
	 */
	private final String SORT_ORDER = Data.MIMETYPE;

	/**
	 * Keeps the context for later provider calls and gets the DatabaseHelper from its static
	 * getInstance factory rather than constructing one.
	 */
	public ContactsHelper(Context context) {
		this.context = context;
		this.databaseHelper = DatabaseHelper.getInstance(context);
	}

	/**
	 * Copies one contact out of the phone book into the local store. It builds a RawContactsBean
	 * from the first raw-contacts row with this contact id and one DataSetBean per Data row, links
	 * every data bean to that raw bean, and calls saveContactData with checkedUncheckedStatus
	 * unchanged. Read and save failures are printed and swallowed, so the caller gets no signal.
	 * An id with no rows still saves a default raw bean and an empty list.
	 */
	@SuppressLint("InlinedApi")
	public void readContactsandStoreinDataBase(String contactId,
			int checkedUncheckedStatus) {
		// Create Beans for Raw contact
		RawContactsBean rawContactsBean = new RawContactsBean();
		// This must happen before both queries below, because they read the array by reference.
		rawContacts_SelectionArgs[0] = contactId;
		// Fetch the Details of raw contacts
		ContentResolver cr = context.getContentResolver();
		// Fetch the RawContacts table's detail
		Cursor rawCursor = cr.query(RawContacts.CONTENT_URI, null,
				RAWCONTACTS_SELECTION, rawContacts_SelectionArgs, null);

		// When several raw contacts share this contact id, only the first row returned is copied,
		// while the Data query below still collects rows from all of them. With no rows the bean
		// keeps its defaults.
		if (rawCursor.getCount() > 0) {
			rawCursor.moveToFirst();
			rawContactsBean.setContactId(rawCursor
					.getInt(rawCursor
							.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID)));
			// AGGREGATION_MODE, DELETED, SOURCE_ID, DIRTY and the SYNC columns are saved here, but
			// the insert methods do not write them back. Only account, times contacted, last
			// contacted, starred, ringtone and send-to-voicemail reach the rebuilt raw contact.
			rawContactsBean
					.setAggregationMode(rawCursor
							.getInt(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.AGGREGATION_MODE)));
			rawContactsBean.setDeleted(rawCursor.getInt(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.DELETED)));
			rawContactsBean
					.setNumberOfTimesContacted(rawCursor
							.getInt(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.TIMES_CONTACTED)));
			// LAST_TIME_CONTACTED is read as a long because the provider keeps it as milliseconds
			// since the epoch; the other counters are read with getInt.
			rawContactsBean
					.setLastTimeContacted(rawCursor
							.getLong(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.LAST_TIME_CONTACTED)));
			rawContactsBean.setStared(rawCursor.getInt(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.STARRED)));
			rawContactsBean
					.setCustom_ringtone(rawCursor
							.getString(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.CUSTOM_RINGTONE)));
			rawContactsBean
					.setSendToVoiceMail(rawCursor
							.getInt(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.SEND_TO_VOICEMAIL)));
			rawContactsBean
					.setAccountName(rawCursor
							.getString(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)));
			rawContactsBean
					.setAccountType(rawCursor
							.getString(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));
			rawContactsBean.setSource_id(rawCursor.getString(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID)));
			// DIRTY is an integer flag in the provider; getString returns its text form, and that
			// text is what the bean holds.
			rawContactsBean.setDirty(rawCursor.getString(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.DIRTY)));
			rawContactsBean.setSync1(rawCursor.getString(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.SYNC1)));
			rawContactsBean.setSync2(rawCursor.getString(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.SYNC2)));
			rawContactsBean.setSync3(rawCursor.getString(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.SYNC3)));
			rawContactsBean.setSync4(rawCursor.getString(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.SYNC4)));
		}
		// To read data from Data Table
		List<DataSetBean> dataSetBeanList = new ArrayList<DataSetBean>();
		// Declared outside the try so the finally block can close it even when the query itself
		// throws.
		Cursor cursor = null;
		try {
			// Uses the same selection and arguments as the raw-contacts query, but against Data,
			// whose contact_id is joined in from the owning raw contact, so rows of every raw
			// contact under this contact id come back.
			cursor = cr.query(Data.CONTENT_URI, null,
					RAWCONTACTS_SELECTION, rawContacts_SelectionArgs,
					SORT_ORDER);
			// An empty cursor skips the loop and leaves dataSetBeanList empty.
			if (cursor.getCount() > 0) {
				DataSetBean dataSetBean = null;
				String MIME_TYPE;
				// A fresh cursor sits before the first row, so moveToNext alone visits every row
				// starting with the first.
				while (cursor.moveToNext()) {
					dataSetBean = new DataSetBean();
					// MIME_TYPE picks the branch below. A row whose type none of the branches
					// names still becomes a DataSetBean, with every field unset, including its
					// MIME type.
					MIME_TYPE = cursor.getString(cursor
							.getColumnIndex(Data.MIMETYPE));
					// Each branch copies the kind's named columns into the slot with the same
					// number as the provider's generic DATAn column. For example, DISPLAY_NAME is
					// data1 and PHONETIC_FAMILY_NAME is data9, so setData1 to setData9 line up
					// with DATA1 to DATA9 and the insert methods can write them straight back.
					if (MIME_TYPE
							.equalsIgnoreCase(StructuredName.CONTENT_ITEM_TYPE)) {
						// setMimeType is called inside each branch rather than before the chain,
						// and that is what leaves unrecognised rows without a type.
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)));
						dataSetBean
								.setData2(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
						dataSetBean
								.setData4(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX)));
						dataSetBean
								.setData5(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));
						dataSetBean
								.setData6(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)));
						dataSetBean
								.setData7(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)));
						dataSetBean
								.setData8(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME)));
						dataSetBean
								.setData9(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME)));

					} else if (MIME_TYPE
							.equalsIgnoreCase(Phone.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						// Phone.TYPE is an integer code read through getString, so the bean holds
						// it as text; a type of 2 becomes "2". The insert methods write that
						// string back into the same column.
						dataSetBean.setData1(cursor.getString(cursor
								.getColumnIndex(Phone.NUMBER)));
						dataSetBean.setData2(cursor.getString(cursor
								.getColumnIndex(Phone.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(Phone.LABEL)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Email.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean.setData1(cursor.getString(cursor
								.getColumnIndex(Email.ADDRESS)));
						dataSetBean.setData2(cursor.getString(cursor
								.getColumnIndex(Email.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(Email.LABEL)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Photo.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						// Photo rows fill slots 14 and 15 only: PHOTO_FILE_ID is data14, and the
						// thumbnail bytes in PHOTO are data15, read as a blob.
						dataSetBean.setData14(cursor.getString(cursor
								.getColumnIndex(Photo.PHOTO_FILE_ID)));
						dataSetBean
								.setData15(cursor.getBlob(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Organization.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						// Organization fills ten slots, from COMPANY in data1 through
						// PHONETIC_NAME_STYLE in data10, matching the provider's column order.
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(Organization.COMPANY)));
						dataSetBean.setData2(cursor.getString(cursor
								.getColumnIndex(Organization.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(Organization.LABEL)));
						dataSetBean
								.setData4(cursor.getString(cursor
										.getColumnIndex(Organization.TITLE)));
						dataSetBean
								.setData5(cursor.getString(cursor
										.getColumnIndex(Organization.DEPARTMENT)));
						dataSetBean
								.setData6(cursor.getString(cursor
										.getColumnIndex(Organization.JOB_DESCRIPTION)));
						dataSetBean
								.setData7(cursor.getString(cursor
										.getColumnIndex(Organization.SYMBOL)));
						dataSetBean
								.setData8(cursor.getString(cursor
										.getColumnIndex(Organization.PHONETIC_NAME)));
						dataSetBean
								.setData9(cursor.getString(cursor
										.getColumnIndex(Organization.OFFICE_LOCATION)));
						dataSetBean
								.setData10(cursor.getString(cursor
										.getColumnIndex(Organization.PHONETIC_NAME_STYLE)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Im.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						// IM rows leave slot 4 empty because PROTOCOL and CUSTOM_PROTOCOL are
						// data5 and data6 in the provider. Keeping the numbers aligned lets the
						// insert side reuse them.
						dataSetBean.setData1(cursor.getString(cursor
								.getColumnIndex(Im.DATA)));
						dataSetBean.setData2(cursor.getString(cursor
								.getColumnIndex(Im.TYPE)));
						dataSetBean.setData3(cursor.getString(cursor
								.getColumnIndex(Im.LABEL)));
						dataSetBean.setData5(cursor.getString(cursor
								.getColumnIndex(Im.PROTOCOL)));
						dataSetBean.setData6(cursor.getString(cursor
								.getColumnIndex(Im.CUSTOM_PROTOCOL)));

					} else if (MIME_TYPE
							.equalsIgnoreCase(Nickname.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(Nickname.NAME)));
						dataSetBean.setData2(cursor.getString(cursor
								.getColumnIndex(Nickname.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(Nickname.LABEL)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Note.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean.setData1(cursor.getString(cursor
								.getColumnIndex(Note.NOTE)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(StructuredPostal.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						// FORMATTED_ADDRESS goes to data1, TYPE and LABEL to data2 and data3, and
						// the structured parts follow in data4 to data10, matching the provider's
						// numbering.
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)));
						dataSetBean
								.setData2(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL)));
						dataSetBean
								.setData4(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
						dataSetBean
								.setData5(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)));
						dataSetBean
								.setData6(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD)));
						dataSetBean
								.setData7(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
						dataSetBean
								.setData8(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)));
						dataSetBean
								.setData9(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
						dataSetBean
								.setData10(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(GroupMembership.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						// Only the group's row id is kept. On restore it is written back
						// unchanged, so it refers to whichever group row carries that id at that
						// time.
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Website.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean.setData1(cursor.getString(cursor
								.getColumnIndex(Website.URL)));
						dataSetBean.setData2(cursor.getString(cursor
								.getColumnIndex(Website.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(Website.LABEL)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Event.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						// START_DATE is kept as the provider's text, with no date parsing.
						dataSetBean.setData1(cursor.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)));
						dataSetBean
								.setData2(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)));
						dataSetBean.setData3(cursor.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL)));

					} else if (MIME_TYPE
							.equalsIgnoreCase(Relation.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME)));
						dataSetBean
								.setData2(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Relation.LABEL)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(SipAddress.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS)));
						dataSetBean
								.setData2(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.LABEL)));
					}
					// Every row, matched or not, links to the same rawContactsBean instance.
					// Because setAdded runs after this loop, the flag is visible through every
					// linked data bean as well.
					dataSetBean.setRawContactsBean(rawContactsBean);
					dataSetBeanList.add(dataSetBean);
				}
			}
		} catch (Exception e) {
			// A failure partway through the loop keeps the rows already added, and the save below
			// still runs with that partial list.
			e.printStackTrace();
		} finally {
			// rawCursor was opened before this try, yet it is closed here; the second cursor stays
			// null if its query threw.
			if (rawCursor != null && !rawCursor.isClosed())
				rawCursor.close();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		// The copy was just read from the phone book, so it is there: the master's unlock must not add it again.
		rawContactsBean.setAdded(true);
		// putting data of raw contacts and data into Sqlite Database
		try {
			// checkedUncheckedStatus is passed through untouched, and saveContactData decides what
			// it means. A save failure is only printed.
			databaseHelper.saveContactData(rawContactsBean, dataSetBeanList,
					checkedUncheckedStatus);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Restores stored contacts to the phone book one entry at a time while the add-back task runs.
	 * Entries whose stored added flag is already set are skipped, and each other entry gets its
	 * own batch. A failed batch is printed and the loop moves on. Each successful batch passes the
	 * new contact id to the store.
	 */
	@SuppressLint("InlinedApi")
	public void insertContacts(List<RawContactsBean> rawContactList) {
		int size = rawContactList.size();
		for (int i = 0; i < size; i++) {
			// The cancellation check runs once per entry. While the add-back task exists and is
			// not cancelled, entries are inserted. Once it is null or cancelled, the else branch
			// fetches the hidden list, starts one DeleteContactsFromPhoneBook and ends the loop.
			if (AppConstant.addContactsBackToPhoneBook != null
					&& !AppConstant.addContactsBackToPhoneBook.isCancelled()) {
				// The added flag is looked up by the bean's stored contact id; a true result skips
				// the entry entirely.
				if (!databaseHelper.fetchRawContactBeanIsAdded(rawContactList
						.get(i).getContactId())) {
					RawContactsBean rawContactsBean = rawContactList.get(i);
					ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
					// This insert must stay first in ops. Every data insert below takes its raw
					// contact id from result 0 through withValueBackReference, and result[0] is
					// parsed after the batch.
					ops.add(ContentProviderOperation
							.newInsert(RawContacts.CONTENT_URI)
							.withValue(RawContacts.ACCOUNT_TYPE,
									rawContactsBean.getAccountType())
							.withValue(RawContacts.ACCOUNT_NAME,
									rawContactsBean.getAccountName())
							.withValue(
									RawContacts.TIMES_CONTACTED,
									rawContactsBean.getNumberOfTimesContacted())
							.withValue(
									RawContacts.LAST_TIME_CONTACTED,
									rawContactsBean.getLastTimeContacted())
							.withValue(RawContacts.STARRED,
									rawContactsBean.getStared())
							.withValue(RawContacts.CUSTOM_RINGTONE,
									rawContactsBean.getCustom_ringtone())
							.withValue(RawContacts.SEND_TO_VOICEMAIL,
									rawContactsBean.getSendToVoiceMail()).build());
					// Data Table
					List<DataSetBean> dataSetBeanList = databaseHelper
							.fetchDataSetList(rawContactsBean);
					// With no stored data rows, the batch holds only the raw-contact insert, so a
					// contact with no fields is still created.
					if (dataSetBeanList != null) {
						for (DataSetBean dataSetBean : dataSetBeanList) {
							// Beans without a MIME type, which come from rows the reader did not
							// recognise, add no operation.
							if (dataSetBean.getMimeType() != null) {
								if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												StructuredName.CONTENT_ITEM_TYPE)) {
									// StructuredName is written through the generic DATA1 to DATA9
									// names. These are the same columns as DISPLAY_NAME through
									// PHONETIC_FAMILY_NAME, so the row matches what the reader
									// took apart.
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													StructuredName.CONTENT_ITEM_TYPE)
											.withValue(
													Data.DATA1,
													dataSetBean.getData1())
											.withValue(
													Data.DATA2,
													dataSetBean.getData2())
											.withValue(
													Data.DATA3,
													dataSetBean.getData3())
											.withValue(
													Data.DATA4,
													dataSetBean.getData4())
											.withValue(
													Data.DATA5,
													dataSetBean.getData5())
											.withValue(
													Data.DATA6,
													dataSetBean.getData6())
											.withValue(
													Data.DATA7,
													dataSetBean.getData7())
											.withValue(
													Data.DATA8,
													dataSetBean.getData8())
											.withValue(
													Data.DATA9,
													dataSetBean.getData9())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												Phone.CONTENT_ITEM_TYPE)) {
									// Back reference 0 resolves at apply time to the id of the raw
									// contact inserted first in this batch. The TYPE string read
									// earlier goes back into the same column.
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													Phone.CONTENT_ITEM_TYPE)
											.withValue(Phone.NUMBER,
													dataSetBean.getData1())
											.withValue(Phone.TYPE,
													dataSetBean.getData2())
											.withValue(Phone.LABEL,
													dataSetBean.getData3())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												Email.CONTENT_ITEM_TYPE)) {
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													Email.CONTENT_ITEM_TYPE)
											.withValue(Email.ADDRESS,
													dataSetBean.getData1())
											.withValue(Email.TYPE,
													dataSetBean.getData2())
											.withValue(Email.LABEL,
													dataSetBean.getData3())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												Photo.CONTENT_ITEM_TYPE)) {
									// PHOTO_FILE_ID and the thumbnail blob are written back
									// exactly as they were stored in slots 14 and 15.
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													Photo.CONTENT_ITEM_TYPE)
											.withValue(Photo.PHOTO_FILE_ID,
													dataSetBean.getData14())
											.withValue(Photo.PHOTO,
													dataSetBean.getData15())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												Organization.CONTENT_ITEM_TYPE)) {
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													Organization.CONTENT_ITEM_TYPE)
											.withValue(Organization.COMPANY,
													dataSetBean.getData1())
											.withValue(Organization.TYPE,
													dataSetBean.getData2())
											.withValue(Organization.LABEL,
													dataSetBean.getData3())
											.withValue(Organization.TITLE,
													dataSetBean.getData4())
											.withValue(Organization.DEPARTMENT,
													dataSetBean.getData5())
											.withValue(
													Organization.JOB_DESCRIPTION,
													dataSetBean.getData6())
											.withValue(Organization.SYMBOL,
													dataSetBean.getData7())
											.withValue(
													Organization.PHONETIC_NAME,
													dataSetBean.getData8())
											.withValue(
													Organization.OFFICE_LOCATION,
													dataSetBean.getData9())
											.withValue(
													Organization.PHONETIC_NAME_STYLE,
													dataSetBean.getData10())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												Im.CONTENT_ITEM_TYPE)) {
									// Slots 5 and 6 go back to PROTOCOL and CUSTOM_PROTOCOL,
									// mirroring the reader leaving slot 4 empty.
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													Im.CONTENT_ITEM_TYPE)
											.withValue(Im.DATA,
													dataSetBean.getData1())
											.withValue(Im.TYPE,
													dataSetBean.getData2())
											.withValue(Im.LABEL,
													dataSetBean.getData3())
											.withValue(Im.PROTOCOL,
													dataSetBean.getData5())
											.withValue(Im.CUSTOM_PROTOCOL,
													dataSetBean.getData6())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												Nickname.CONTENT_ITEM_TYPE)) {
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													Nickname.CONTENT_ITEM_TYPE)
											.withValue(Nickname.NAME,
													dataSetBean.getData1())
											.withValue(Nickname.TYPE,
													dataSetBean.getData2())
											.withValue(Nickname.LABEL,
													dataSetBean.getData3())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												Note.CONTENT_ITEM_TYPE)) {
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													Note.CONTENT_ITEM_TYPE)
											.withValue(Note.NOTE,
													dataSetBean.getData1())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												StructuredPostal.CONTENT_ITEM_TYPE)) {
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													StructuredPostal.CONTENT_ITEM_TYPE)
											.withValue(
													StructuredPostal.FORMATTED_ADDRESS,
													dataSetBean.getData1())
											.withValue(StructuredPostal.TYPE,
													dataSetBean.getData2())
											.withValue(StructuredPostal.LABEL,
													dataSetBean.getData3())
											.withValue(StructuredPostal.STREET,
													dataSetBean.getData4())
											.withValue(StructuredPostal.POBOX,
													dataSetBean.getData5())
											.withValue(
													StructuredPostal.NEIGHBORHOOD,
													dataSetBean.getData6())
											.withValue(StructuredPostal.CITY,
													dataSetBean.getData7())
											.withValue(StructuredPostal.REGION,
													dataSetBean.getData8())
											.withValue(
													StructuredPostal.POSTCODE,
													dataSetBean.getData9())
											.withValue(StructuredPostal.COUNTRY,
													dataSetBean.getData10())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												GroupMembership.CONTENT_ITEM_TYPE)) {
									// The stored group row id is written as it is, with no check
									// that such a group exists.
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
                                            .withValueBackReference(
                                                    Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													GroupMembership.CONTENT_ITEM_TYPE)
											.withValue(
													GroupMembership.GROUP_ROW_ID,
													dataSetBean.getData1())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												Website.CONTENT_ITEM_TYPE)) {
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													Website.CONTENT_ITEM_TYPE)
											.withValue(Website.URL,
													dataSetBean.getData1())
											.withValue(Website.TYPE,
													dataSetBean.getData2())
											.withValue(Website.LABEL,
													dataSetBean.getData3())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												Event.CONTENT_ITEM_TYPE)) {
									// CommonDataKinds.Event.START_DATE is the same constant as the
									// imported Event.START_DATE used on the read side.
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													Event.CONTENT_ITEM_TYPE)
											.withValue(
													CommonDataKinds.Event.START_DATE,
													dataSetBean.getData1())
											.withValue(
													CommonDataKinds.Event.TYPE,
													dataSetBean.getData2())
											.withValue(
													CommonDataKinds.Event.LABEL,
													dataSetBean.getData3())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												Relation.CONTENT_ITEM_TYPE)) {
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													Relation.CONTENT_ITEM_TYPE)
											.withValue(
													CommonDataKinds.Relation.NAME,
													dataSetBean.getData1())
											.withValue(
													CommonDataKinds.Relation.TYPE,
													dataSetBean.getData2())
											.withValue(
													CommonDataKinds.Relation.LABEL,
													dataSetBean.getData3())
											.build());
								} else if (dataSetBean
										.getMimeType()
										.equalsIgnoreCase(
												SipAddress.CONTENT_ITEM_TYPE)) {
									ops.add(ContentProviderOperation
											.newInsert(Data.CONTENT_URI)
											.withValueBackReference(
													Data.RAW_CONTACT_ID, 0)
											.withValue(
													Data.MIMETYPE,
													SipAddress.CONTENT_ITEM_TYPE)
											.withValue(
													SipAddress.SIP_ADDRESS,
													dataSetBean.getData1())
											.withValue(SipAddress.TYPE,
													dataSetBean.getData2())
											.withValue(SipAddress.LABEL,
													dataSetBean.getData3())
											.build());
								}
							}
						}
					}
					// To Apply Batch Operations to add Contacts in Database
					try {
						// applyBatch sends the whole list in one call. If it throws, control goes
						// to the catches below, no stored record is updated, and the loop
						// continues with the next entry.
						ContentProviderResult[] result = context
								.getContentResolver().applyBatch(
										ContactsContract.AUTHORITY, ops);
						// result[0] belongs to the raw-contact insert, so its uri ends with the
						// new raw contact's row id, which parseId extracts.
						long rawContactID = ContentUris.parseId(result[0].uri);
						// The provider aggregates the new raw contact into a contact whose id need
						// not equal the stored one, so that id is looked up from the raw contact
						// id. For example, raw id 57 may sit under contact id 31.
						String contactid = getContactIDFromRawContactID(
								String.valueOf(rawContactID), context);
						// When the lookup returns null, none of the three updates run, and the
						// stored records keep their previous ids and flag.
						if (contactid != null) {
							// Long.valueOf parses the string; a non-numeric value would throw
							// NumberFormatException, which the general catch below prints.
							long contactID = Long.valueOf(contactid);
							// Both updates receive the bean as it was stored, together with the
							// new id.
							databaseHelper.updateRawContactBean(
									rawContactsBean, contactID);
							databaseHelper.updateHiddenContactBean(
									rawContactsBean, contactID);
							// The flag is set by the new id alone, the same id the two calls
							// before it receive.
							databaseHelper
									.updateRawContactBeanIsAdded(contactID,
											true);
						}
					} catch (RemoteException e) {
						// All three catches only print, so the separate RemoteException and
						// OperationApplicationException clauses behave the same as the general
						// one.
						e.printStackTrace();
					} catch (OperationApplicationException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Reached when the add-back task is missing or cancelled. The hidden list comes
				// from the map's "contactList" entry, and HashMap.get gives the task null if that
				// key is absent.
				HashMap<String, List<ContactHiddenDataBean>> contactHashMap = databaseHelper
						.fetchBeansOfHiddenSmsContactsandCallLogs();
				// The new task is stored in AppConstant, where other code can reach it, and
				// execute starts it with one empty string argument.
				AppConstant.deleteContactsFromPhoneBook = new DeleteContactsFromPhoneBook(
						context, contactHashMap
								.get("contactList"));
				AppConstant.deleteContactsFromPhoneBook.execute("");
				// break ends the loop, so entries after this one are neither inserted nor checked,
				// and at most one delete task starts per call.
				break;
			}
		}
	}

	/**
	 * Maps a raw contact row id to the id of the contact it is aggregated into, as a string. It
	 * returns null when the id is empty, no row matches, or the query fails. Because it is static,
	 * it works with any Context and needs no ContactsHelper.
	 */
	public static String getContactIDFromRawContactID(String rawContactID,
			Context context) {
		// rawContactID must not be null, since equalsIgnoreCase is called on it. An empty id
		// returns null at once, without a query.
		if (!rawContactID.equalsIgnoreCase("")) {
			String[] selectionArgs = new String[] { rawContactID };
			// This local selection matches the raw contact's own _id, unlike the field of the same
			// name, which matches contact_id.
			String RAWCONTACTS_SELECTION = "_id = ?";
			// Fetch the Details of raw contacts
			ContentResolver cr = context.getContentResolver();
			Cursor rawCursor = null;
			String phoneContactID = null;
			try {
				// Only CONTACT_ID is projected, so the cursor carries a single column.
				rawCursor = cr.query(RawContacts.CONTENT_URI,
						new String[] { ContactsContract.RawContacts.CONTACT_ID },
						RAWCONTACTS_SELECTION, selectionArgs, null);
				// moveToFirst returns false on an empty cursor, leaving phoneContactID null.
				// Because _id is unique, at most one row can match.
				if (rawCursor != null && rawCursor.moveToFirst()) {
					phoneContactID = rawCursor
							.getString(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (rawCursor != null && !rawCursor.isClosed())
					rawCursor.close();
			}

			return phoneContactID;
		} else {
			return null;
		}
	}

	/**
	 * Removes every raw contact aggregated under contactId from the phone book, then clears the
	 * stored added flag for that id. If applyBatch throws, the exception is only printed.
	 */
	public void deleteContact(long contactId) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ContentResolver cr = context.getContentResolver();
		// RAWCONTACTS_SELECTION filters on contact_id, which RawContacts also carries, so one
		// delete covers all raw contacts of the contact. For example, two raw contacts from
		// different accounts under id 12 are both removed.
		ops.add(ContentProviderOperation
				.newDelete(RawContacts.CONTENT_URI)
				.withSelection(RAWCONTACTS_SELECTION,
						new String[] { String.valueOf(contactId) }).build());
		try {
			cr.applyBatch(ContactsContract.AUTHORITY, ops);
			// Runs only after applyBatch returns, so a failed delete leaves the stored flag as it
			// was.
			databaseHelper.updateRawContactBeanIsAdded(contactId, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ops.clear();
	}

	/**
	 * Reads one contact the same way readContactsandStoreinDataBase does, plus the VERSION column.
	 * It returns the raw bean and its data beans in a SimpleBean instead of saving them, so
	 * neither the local store nor the added flag changes. On a read failure the beans gathered so
	 * far are returned.
	 */
	public SimpleBean readContacts(String contactId) {
		// Create Beans for Raw contact
		RawContactsBean rawContactsBean = new RawContactsBean();
		// Overwrites the shared argument slot, the same one the saving reader uses.
		rawContacts_SelectionArgs[0] = contactId;
		// Fetch the Details of raw contacts
		ContentResolver cr = context.getContentResolver();
		// Fetch the RawContacts table's detail
		Cursor rawCursor = cr.query(RawContacts.CONTENT_URI, null,
				RAWCONTACTS_SELECTION, rawContacts_SelectionArgs, null);

		if (rawCursor.getCount() > 0) {
			rawCursor.moveToFirst();
			rawContactsBean.setContactId(rawCursor
					.getInt(rawCursor
							.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID)));
			rawContactsBean
					.setAggregationMode(rawCursor
							.getInt(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.AGGREGATION_MODE)));
			rawContactsBean.setDeleted(rawCursor.getInt(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.DELETED)));
			rawContactsBean
					.setNumberOfTimesContacted(rawCursor
							.getInt(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.TIMES_CONTACTED)));
			rawContactsBean
					.setLastTimeContacted(rawCursor
							.getLong(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.LAST_TIME_CONTACTED)));
			rawContactsBean.setStared(rawCursor.getInt(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.STARRED)));
			rawContactsBean
					.setCustom_ringtone(rawCursor
							.getString(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.CUSTOM_RINGTONE)));
			rawContactsBean
					.setSendToVoiceMail(rawCursor
							.getInt(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.SEND_TO_VOICEMAIL)));
			rawContactsBean
					.setAccountName(rawCursor
							.getString(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME)));
			rawContactsBean
					.setAccountType(rawCursor
							.getString(rawCursor
									.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE)));
			rawContactsBean.setSource_id(rawCursor.getString(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.SOURCE_ID)));
			rawContactsBean.setDirty(rawCursor.getString(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.DIRTY)));
			// VERSION is read only here; the saving reader leaves the bean's version unset.
			rawContactsBean.setVersion(rawCursor.getInt(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.VERSION)));
			rawContactsBean.setSync1(rawCursor.getString(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.SYNC1)));
			rawContactsBean.setSync2(rawCursor.getString(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.SYNC2)));
			rawContactsBean.setSync3(rawCursor.getString(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.SYNC3)));
			rawContactsBean.setSync4(rawCursor.getString(rawCursor
					.getColumnIndex(ContactsContract.RawContacts.SYNC4)));
		}
		// To read data from Data Table
		List<DataSetBean> dataSetBeanList = new ArrayList<DataSetBean>();
		Cursor cursor = null;
		try {
			cursor = cr.query(Data.CONTENT_URI, null,
					RAWCONTACTS_SELECTION, rawContacts_SelectionArgs,
					SORT_ORDER);
			if (cursor.getCount() > 0) {
				DataSetBean dataSetBean = null;
				String MIME_TYPE;
				while (cursor.moveToNext()) {
					dataSetBean = new DataSetBean();
					MIME_TYPE = cursor.getString(cursor
							.getColumnIndex(Data.MIMETYPE));
					// This uses the same branch chain and slot mapping as the saving reader,
					// including leaving unrecognised rows without a MIME type.
					if (MIME_TYPE
							.equalsIgnoreCase(StructuredName.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME)));
						dataSetBean
								.setData2(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
						dataSetBean
								.setData4(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PREFIX)));
						dataSetBean
								.setData5(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.MIDDLE_NAME)));
						dataSetBean
								.setData6(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.SUFFIX)));
						dataSetBean
								.setData7(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME)));
						dataSetBean
								.setData8(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_MIDDLE_NAME)));
						dataSetBean
								.setData9(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME)));

					} else if (MIME_TYPE
							.equalsIgnoreCase(Phone.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean.setData1(cursor.getString(cursor
								.getColumnIndex(Phone.NUMBER)));
						dataSetBean.setData2(cursor.getString(cursor
								.getColumnIndex(Phone.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(Phone.LABEL)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Email.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean.setData1(cursor.getString(cursor
								.getColumnIndex(Email.ADDRESS)));
						dataSetBean.setData2(cursor.getString(cursor
								.getColumnIndex(Email.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(Email.LABEL)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Photo.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean.setData14(cursor.getString(cursor
								.getColumnIndex(Photo.PHOTO_FILE_ID)));
						dataSetBean
								.setData15(cursor.getBlob(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Photo.PHOTO)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Organization.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(Organization.COMPANY)));
						dataSetBean.setData2(cursor.getString(cursor
								.getColumnIndex(Organization.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(Organization.LABEL)));
						dataSetBean
								.setData4(cursor.getString(cursor
										.getColumnIndex(Organization.TITLE)));
						dataSetBean
								.setData5(cursor.getString(cursor
										.getColumnIndex(Organization.DEPARTMENT)));
						dataSetBean
								.setData6(cursor.getString(cursor
										.getColumnIndex(Organization.JOB_DESCRIPTION)));
						dataSetBean
								.setData7(cursor.getString(cursor
										.getColumnIndex(Organization.SYMBOL)));
						dataSetBean
								.setData8(cursor.getString(cursor
										.getColumnIndex(Organization.PHONETIC_NAME)));
						dataSetBean
								.setData9(cursor.getString(cursor
										.getColumnIndex(Organization.OFFICE_LOCATION)));
						dataSetBean
								.setData10(cursor.getString(cursor
										.getColumnIndex(Organization.PHONETIC_NAME_STYLE)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Im.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean.setData1(cursor.getString(cursor
								.getColumnIndex(Im.DATA)));
						dataSetBean.setData2(cursor.getString(cursor
								.getColumnIndex(Im.TYPE)));
						dataSetBean.setData3(cursor.getString(cursor
								.getColumnIndex(Im.LABEL)));
						dataSetBean.setData5(cursor.getString(cursor
								.getColumnIndex(Im.PROTOCOL)));
						dataSetBean.setData6(cursor.getString(cursor
								.getColumnIndex(Im.CUSTOM_PROTOCOL)));

					} else if (MIME_TYPE
							.equalsIgnoreCase(Nickname.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(Nickname.NAME)));
						dataSetBean.setData2(cursor.getString(cursor
								.getColumnIndex(Nickname.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(Nickname.LABEL)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Note.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean.setData1(cursor.getString(cursor
								.getColumnIndex(Note.NOTE)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(StructuredPostal.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS)));
						dataSetBean
								.setData2(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.LABEL)));
						dataSetBean
								.setData4(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.STREET)));
						dataSetBean
								.setData5(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POBOX)));
						dataSetBean
								.setData6(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.NEIGHBORHOOD)));
						dataSetBean
								.setData7(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.CITY)));
						dataSetBean
								.setData8(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.REGION)));
						dataSetBean
								.setData9(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE)));
						dataSetBean
								.setData10(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(GroupMembership.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Website.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean.setData1(cursor.getString(cursor
								.getColumnIndex(Website.URL)));
						dataSetBean.setData2(cursor.getString(cursor
								.getColumnIndex(Website.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(Website.LABEL)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(Event.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean.setData1(cursor.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE)));
						dataSetBean
								.setData2(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE)));
						dataSetBean.setData3(cursor.getString(cursor
								.getColumnIndex(ContactsContract.CommonDataKinds.Event.LABEL)));

					} else if (MIME_TYPE
							.equalsIgnoreCase(Relation.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Relation.NAME)));
						dataSetBean
								.setData2(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Relation.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Relation.LABEL)));
					} else if (MIME_TYPE
							.equalsIgnoreCase(SipAddress.CONTENT_ITEM_TYPE)) {
						dataSetBean.setMimeType(MIME_TYPE);
						dataSetBean
								.setData1(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.SIP_ADDRESS)));
						dataSetBean
								.setData2(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.TYPE)));
						dataSetBean
								.setData3(cursor.getString(cursor
										.getColumnIndex(ContactsContract.CommonDataKinds.SipAddress.LABEL)));
					}
					// All data beans share the one raw bean that is also returned in the
					// SimpleBean.
					dataSetBean.setRawContactsBean(rawContactsBean);
					dataSetBeanList.add(dataSetBean);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (rawCursor != null && !rawCursor.isClosed())
				rawCursor.close();
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		// An id with no rows yields a raw bean with default fields and an empty list, not null.
		return new SimpleBean(rawContactsBean, dataSetBeanList);
	}

	/**
	 * Restores every entry in the list with the same batch shape as insertContacts, but without
	 * checking the add-back task or the stored added flag, so each entry is inserted whatever its
	 * flag says. A failed batch is printed and the loop continues.
	 */
	@SuppressLint("InlinedApi")
	public void insertContactsWhileUninstalling(List<RawContactsBean> rawContactList) {
		int size = rawContactList.size();
		for (int i = 0; i < size; i++) {
			// Each entry gets its own ops list and batch, so one failed batch leaves the others
			// unaffected.
			RawContactsBean rawContactsBean = rawContactList.get(i);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			// Same raw-contact columns as insertContacts; the saved aggregation, sync and source
			// fields are not written.
			ops.add(ContentProviderOperation
					.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE,rawContactsBean.getAccountType())
					.withValue(RawContacts.ACCOUNT_NAME,rawContactsBean.getAccountName())
					.withValue(RawContacts.TIMES_CONTACTED,rawContactsBean.getNumberOfTimesContacted())
					.withValue(RawContacts.LAST_TIME_CONTACTED,rawContactsBean.getLastTimeContacted())
					.withValue(RawContacts.STARRED,rawContactsBean.getStared())
					.withValue(RawContacts.CUSTOM_RINGTONE,rawContactsBean.getCustom_ringtone())
					.withValue(RawContacts.SEND_TO_VOICEMAIL,rawContactsBean.getSendToVoiceMail()).build());
			// Data Table
			List<DataSetBean> dataSetBeanList = databaseHelper.fetchDataSetList(rawContactsBean);

			// A null list leaves a batch with only the raw-contact insert, and beans without a
			// MIME type add nothing.
			if (dataSetBeanList != null) {
				for (DataSetBean dataSetBean : dataSetBeanList) {
					if (dataSetBean.getMimeType() != null) {
						if (dataSetBean.getMimeType().equalsIgnoreCase(StructuredName.CONTENT_ITEM_TYPE)) {
							// Kinds are matched case-insensitively, as on the read side, and a
							// MIME type outside these branches adds no operation.
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID, 0)
											.withValue(Data.MIMETYPE,StructuredName.CONTENT_ITEM_TYPE)
											.withValue(Data.DATA1,dataSetBean.getData1())
											.withValue(Data.DATA2,dataSetBean.getData2())
											.withValue(Data.DATA3,dataSetBean.getData3())
											.withValue(Data.DATA4,dataSetBean.getData4())
											.withValue(Data.DATA5,dataSetBean.getData5())
											.withValue(Data.DATA6,dataSetBean.getData6())
											.withValue(Data.DATA7, dataSetBean.getData7())
											.withValue(Data.DATA8, dataSetBean.getData8())
											.withValue(Data.DATA9,dataSetBean.getData9())
											.build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(Phone.CONTENT_ITEM_TYPE)) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
											.withValue(Data.MIMETYPE,Phone.CONTENT_ITEM_TYPE)
											.withValue(Phone.NUMBER, dataSetBean.getData1())
											.withValue(Phone.TYPE, dataSetBean.getData2())
											.withValue(Phone.LABEL, dataSetBean.getData3())
											.build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(Email.CONTENT_ITEM_TYPE)) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
											.withValue(Data.MIMETYPE,Email.CONTENT_ITEM_TYPE)
											.withValue(Email.ADDRESS,dataSetBean.getData1())
											.withValue(Email.TYPE,dataSetBean.getData2())
											.withValue(Email.LABEL,dataSetBean.getData3())
											.build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(Photo.CONTENT_ITEM_TYPE)) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
											.withValue(Data.MIMETYPE,Photo.CONTENT_ITEM_TYPE)
											.withValue(Photo.PHOTO_FILE_ID,dataSetBean.getData14())
											.withValue(Photo.PHOTO,dataSetBean.getData15())
											.build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(Organization.CONTENT_ITEM_TYPE)) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
											.withValue(Data.MIMETYPE,Organization.CONTENT_ITEM_TYPE)
										.withValue(Organization.COMPANY,dataSetBean.getData1())
										.withValue(Organization.TYPE,dataSetBean.getData2())
										.withValue(Organization.LABEL,dataSetBean.getData3())
										.withValue(Organization.TITLE,dataSetBean.getData4())
										.withValue(Organization.DEPARTMENT,dataSetBean.getData5())
										.withValue(Organization.JOB_DESCRIPTION,dataSetBean.getData6())
										.withValue(Organization.SYMBOL, dataSetBean.getData7())
										.withValue(Organization.PHONETIC_NAME, dataSetBean.getData8())
										.withValue(Organization.OFFICE_LOCATION, dataSetBean.getData9())
										.withValue(Organization.PHONETIC_NAME_STYLE,dataSetBean.getData10()).build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(Im.CONTENT_ITEM_TYPE)) {
							// Slots 5 and 6 map back to PROTOCOL and CUSTOM_PROTOCOL, mirroring
							// how the reader filled them.
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
											.withValue(Data.MIMETYPE,Im.CONTENT_ITEM_TYPE)
											.withValue(Im.DATA,dataSetBean.getData1())
											.withValue(Im.TYPE,dataSetBean.getData2())
											.withValue(Im.LABEL,dataSetBean.getData3())
											.withValue(Im.PROTOCOL,dataSetBean.getData5())
											.withValue(Im.CUSTOM_PROTOCOL,dataSetBean.getData6())
											.build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(Nickname.CONTENT_ITEM_TYPE)) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
											.withValue(Data.MIMETYPE,Nickname.CONTENT_ITEM_TYPE)
											.withValue(Nickname.NAME,dataSetBean.getData1())
											.withValue(Nickname.TYPE,dataSetBean.getData2())
											.withValue(Nickname.LABEL,dataSetBean.getData3())
											.build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(Note.CONTENT_ITEM_TYPE)) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
							                .withValue(Data.MIMETYPE,Note.CONTENT_ITEM_TYPE)
											.withValue(Note.NOTE,dataSetBean.getData1())
											.build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(StructuredPostal.CONTENT_ITEM_TYPE)) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
							                .withValue(Data.MIMETYPE,StructuredPostal.CONTENT_ITEM_TYPE)
												.withValue(StructuredPostal.FORMATTED_ADDRESS,dataSetBean.getData1())
												.withValue(StructuredPostal.TYPE,dataSetBean.getData2())
												.withValue(StructuredPostal.LABEL,dataSetBean.getData3())
												.withValue(StructuredPostal.STREET,dataSetBean.getData4())
												.withValue(StructuredPostal.POBOX,dataSetBean.getData5())
												.withValue(StructuredPostal.NEIGHBORHOOD,dataSetBean.getData6())
												.withValue(StructuredPostal.CITY,dataSetBean.getData7())
												.withValue(StructuredPostal.REGION,dataSetBean.getData8())
												.withValue(StructuredPostal.POSTCODE,dataSetBean.getData9())
												.withValue(StructuredPostal.COUNTRY,dataSetBean.getData10()).build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(GroupMembership.CONTENT_ITEM_TYPE)) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
							                .withValue(Data.MIMETYPE,GroupMembership.CONTENT_ITEM_TYPE)
											.withValue(GroupMembership.GROUP_ROW_ID,dataSetBean.getData1())
											.build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(Website.CONTENT_ITEM_TYPE)) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
									        .withValue(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE)
											.withValue(Website.URL, dataSetBean.getData1())
											.withValue(Website.TYPE, dataSetBean.getData2())
											.withValue(Website.LABEL, dataSetBean.getData3())
											.build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(Event.CONTENT_ITEM_TYPE)) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
										.withValue(Data.MIMETYPE,Event.CONTENT_ITEM_TYPE)
												.withValue(Event.START_DATE,dataSetBean.getData1())
												.withValue(Event.TYPE,dataSetBean.getData2())
												.withValue(Event.LABEL,dataSetBean.getData3())
										.build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(Relation.CONTENT_ITEM_TYPE)) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
		                                    .withValue(Data.MIMETYPE,Relation.CONTENT_ITEM_TYPE)
							                .withValue(Relation.NAME,dataSetBean.getData1())
							                .withValue(Relation.TYPE,dataSetBean.getData2())
							                .withValue(Relation.LABEL,dataSetBean.getData3())
											.build());
						} else if (dataSetBean.getMimeType().equalsIgnoreCase(SipAddress.CONTENT_ITEM_TYPE)) {
							ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
											.withValueBackReference(Data.RAW_CONTACT_ID,0)
											.withValue(Data.MIMETYPE,SipAddress.CONTENT_ITEM_TYPE)
											.withValue(SipAddress.SIP_ADDRESS,dataSetBean.getData1())
											.withValue(SipAddress.TYPE,dataSetBean.getData2())
											.withValue(SipAddress.LABEL,dataSetBean.getData3())
											.build());
						} 
					}
				}
			}
			try {
				// The raw-contact insert is result 0, and every data insert in the list refers
				// back to it.
				ContentProviderResult[] result = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				long rawContactID = ContentUris.parseId(result[0].uri);
				// Same lookup as in insertContacts: the new raw contact id gives the aggregated
				// contact id, or null, in which case nothing is updated.
				String contactid = getContactIDFromRawContactID(String.valueOf(rawContactID), context);
				if (contactid != null) {
					long contactID = Long.valueOf(contactid);
					databaseHelper.updateRawContactBean(rawContactsBean,contactID);
					databaseHelper.updateHiddenContactBean(rawContactsBean,contactID);
					// Sets the added flag by the new contact id, after the two updates that
					// receive that same id.
					databaseHelper.updateRawContactBeanIsAdded(contactID, true);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Stand-in for the phone's contacts provider (authority "com.android.contacts"), used by tests and
 * the Robolectric start because Robolectric has none.
 */
package com.elrezo.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Keeps raw contacts, their data rows and one contact per raw contact in memory, and answers the
 * ContactsContract URIs:
 * <ul>
 * <li>contacts, contacts/{id}: display_name (from the structured name, else nickname,
 * organization, phone or e-mail), has_phone_number, photo_id, photo_uri, photo_thumb_uri, starred
 * and the like; contacts/{id}/data; contacts/{id}/photo (the photo row, data15, as
 * ContactsContract.Contacts.openContactPhotoInputStream reads it, and as a file through
 * openInputStream);</li>
 * <li>raw_contacts, raw_contacts/{id}, raw_contacts/{id}/data: inserting a raw contact makes its
 * contact; deleting one deletes its data rows, and its contact once no raw contact is left;</li>
 * <li>data, data/{id}, data/phones(/{id}), data/emails(/{id}): data rows joined with their raw
 * contact and contact (contact_id, display_name, account_type...).</li>
 * </ul>
 * Selections go to SQLite unchanged (deletes and updates pick rows through the same views), query
 * parameters such as caller_is_syncadapter are accepted and ignored, and applyBatch with back
 * references works because inserts return the new row's URI.
 */
public class ContactsStubProvider extends StubProviderBase {

	public static final String AUTHORITY = "com.android.contacts";

	private static final String NAME = "vnd.android.cursor.item/name";
	private static final String PHONE = "vnd.android.cursor.item/phone_v2";
	private static final String EMAIL = "vnd.android.cursor.item/email_v2";
	private static final String PHOTO = "vnd.android.cursor.item/photo";
	private static final String NICKNAME = "vnd.android.cursor.item/nickname";
	private static final String ORGANIZATION = "vnd.android.cursor.item/organization";

	private static final int CONTACTS = 1;
	private static final int CONTACT = 2;
	private static final int CONTACT_DATA = 3;
	private static final int CONTACT_PHOTO = 4;
	private static final int RAW_CONTACTS = 10;
	private static final int RAW_CONTACT = 11;
	private static final int RAW_CONTACT_DATA = 12;
	private static final int DATA = 20;
	private static final int DATA_ITEM = 21;
	private static final int PHONES = 22;
	private static final int PHONE_ITEM = 23;
	private static final int EMAILS = 24;
	private static final int EMAIL_ITEM = 25;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
		MATCHER.addURI(AUTHORITY, "contacts/#", CONTACT);
		MATCHER.addURI(AUTHORITY, "contacts/#/data", CONTACT_DATA);
		MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
		MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
		MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACT);
		MATCHER.addURI(AUTHORITY, "raw_contacts/#/data", RAW_CONTACT_DATA);
		MATCHER.addURI(AUTHORITY, "data", DATA);
		MATCHER.addURI(AUTHORITY, "data/#", DATA_ITEM);
		MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
		MATCHER.addURI(AUTHORITY, "data/phones/#", PHONE_ITEM);
		MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
		MATCHER.addURI(AUTHORITY, "data/emails/#", EMAIL_ITEM);
	}

	/** Rows of data joined to their raw contact, as the views below use them. */
	private static final String DATA_OF_CONTACT = "FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
			+ " WHERE r.contact_id = c._id";
	private static final String PHOTO_ID = "(SELECT d._id " + DATA_OF_CONTACT + " AND d.mimetype = '" + PHOTO
			+ "' AND d.data15 IS NOT NULL ORDER BY d._id LIMIT 1)";

	/**
	 * The contacts view copies display_name into display_name_alt, uses the contact id as lookup
	 * and sets in_visible_group to 1 for every contact. The real provider gives the alternative
	 * name order, an opaque lookup key and real group visibility.
	 */
	private static final String[] SCHEMA = {
			"CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, created INTEGER)",
			"CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
					+ " account_name TEXT, account_type TEXT, data_set TEXT, sourceid TEXT, version INTEGER DEFAULT 1,"
					+ " dirty INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, aggregation_mode INTEGER DEFAULT 0,"
					+ " times_contacted INTEGER DEFAULT 0, last_time_contacted INTEGER, starred INTEGER DEFAULT 0,"
					+ " pinned INTEGER DEFAULT 0, custom_ringtone TEXT, send_to_voicemail INTEGER DEFAULT 0,"
					+ " sync1 TEXT, sync2 TEXT, sync3 TEXT, sync4 TEXT)",
			"CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER NOT NULL,"
					+ " mimetype TEXT, is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0,"
					+ " is_read_only INTEGER DEFAULT 0, data_version INTEGER DEFAULT 0, data1 TEXT, data2 TEXT,"
					+ " data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT,"
					+ " data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 BLOB,"
					+ " data_sync1 TEXT, data_sync2 TEXT, data_sync3 TEXT, data_sync4 TEXT)",
			"CREATE TRIGGER raw_contact_cleanup AFTER DELETE ON raw_contacts BEGIN"
					+ " DELETE FROM data WHERE raw_contact_id = OLD._id;"
					+ " DELETE FROM contacts WHERE _id = OLD.contact_id"
					+ " AND NOT EXISTS (SELECT 1 FROM raw_contacts WHERE contact_id = OLD.contact_id); END",
			// The name a raw contact shows, from the best kind of row it has.
			"CREATE VIEW raw_display AS SELECT r._id AS raw_contact_id, r.contact_id AS contact_id, COALESCE("
					+ "(SELECT COALESCE(NULLIF(d.data1, ''), NULLIF(TRIM(COALESCE(d.data2, '') || ' ' ||"
					+ " COALESCE(d.data3, '')), '')) FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
					+ NAME + "' ORDER BY d._id LIMIT 1),"
					+ " (SELECT NULLIF(d.data1, '') FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
					+ NICKNAME + "' ORDER BY d._id LIMIT 1),"
					+ " (SELECT NULLIF(d.data1, '') FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
					+ ORGANIZATION + "' ORDER BY d._id LIMIT 1),"
					+ " (SELECT NULLIF(d.data1, '') FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
					+ PHONE + "' ORDER BY d._id LIMIT 1),"
					+ " (SELECT NULLIF(d.data1, '') FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '"
					+ EMAIL + "' ORDER BY d._id LIMIT 1)) AS display_name FROM raw_contacts r",
			"CREATE VIEW view_contacts AS SELECT c._id AS _id,"
					+ " (SELECT rd.display_name FROM raw_display rd WHERE rd.contact_id = c._id"
					+ " AND rd.display_name IS NOT NULL ORDER BY rd.raw_contact_id LIMIT 1) AS display_name,"
					+ " (SELECT rd.display_name FROM raw_display rd WHERE rd.contact_id = c._id"
					+ " AND rd.display_name IS NOT NULL ORDER BY rd.raw_contact_id LIMIT 1) AS display_name_alt,"
					+ " (SELECT MIN(r._id) FROM raw_contacts r WHERE r.contact_id = c._id) AS name_raw_contact_id,"
					+ " EXISTS (SELECT 1 " + DATA_OF_CONTACT + " AND d.mimetype = '" + PHONE + "') AS has_phone_number,"
					+ " " + PHOTO_ID + " AS photo_id,"
					+ " CASE WHEN " + PHOTO_ID + " IS NULL THEN NULL ELSE 'content://" + AUTHORITY
					+ "/contacts/' || c._id || '/photo' END AS photo_uri,"
					+ " CASE WHEN " + PHOTO_ID + " IS NULL THEN NULL ELSE 'content://" + AUTHORITY
					+ "/contacts/' || c._id || '/photo' END AS photo_thumb_uri,"
					+ " (SELECT MAX(r.starred) FROM raw_contacts r WHERE r.contact_id = c._id) AS starred,"
					+ " (SELECT MAX(r.times_contacted) FROM raw_contacts r WHERE r.contact_id = c._id) AS times_contacted,"
					+ " (SELECT MAX(r.last_time_contacted) FROM raw_contacts r WHERE r.contact_id = c._id)"
					+ " AS last_time_contacted,"
					+ " (SELECT r.custom_ringtone FROM raw_contacts r WHERE r.contact_id = c._id"
					+ " AND r.custom_ringtone IS NOT NULL LIMIT 1) AS custom_ringtone,"
					+ " (SELECT MIN(r.send_to_voicemail) FROM raw_contacts r WHERE r.contact_id = c._id)"
					+ " AS send_to_voicemail,"
					+ " CAST(c._id AS TEXT) AS lookup, 1 AS in_visible_group, 1 AS in_default_directory"
					+ " FROM contacts c",
			"CREATE VIEW view_raw_contacts AS SELECT r.*, rd.display_name AS display_name,"
					+ " rd.display_name AS display_name_alt FROM raw_contacts r"
					+ " JOIN raw_display rd ON rd.raw_contact_id = r._id",
			"CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name,"
					+ " r.account_type AS account_type, r.data_set AS data_set, r.sourceid AS sourceid,"
					+ " r.version AS version, r.dirty AS dirty, r.deleted AS deleted,"
					+ " r.aggregation_mode AS aggregation_mode, r.sync1 AS sync1, r.sync2 AS sync2, r.sync3 AS sync3,"
					+ " r.sync4 AS sync4, c.display_name AS display_name, c.display_name_alt AS display_name_alt,"
					+ " c.has_phone_number AS has_phone_number, c.photo_id AS photo_id, c.photo_uri AS photo_uri,"
					+ " c.photo_thumb_uri AS photo_thumb_uri, c.starred AS starred,"
					+ " c.times_contacted AS times_contacted, c.last_time_contacted AS last_time_contacted,"
					+ " c.custom_ringtone AS custom_ringtone, c.send_to_voicemail AS send_to_voicemail,"
					+ " c.lookup AS lookup, c.in_visible_group AS in_visible_group"
					+ " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
					+ " LEFT JOIN view_contacts c ON c._id = r.contact_id" };

	public ContactsStubProvider() {
		super("contacts", SCHEMA);
	}

	/** The view, clause and clause arguments a URI reads from. */
	private static Object[] target(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return new Object[] { "view_contacts", null, null };
		case CONTACT:
			return new Object[] { "view_contacts", "_id = ?", arg(idAt(uri, 1)) };
		case CONTACT_DATA:
			return new Object[] { "view_data", "contact_id = ?", arg(idAt(uri, 1)) };
		case CONTACT_PHOTO:
			return new Object[] { "view_data", "_id = (SELECT photo_id FROM view_contacts WHERE _id = ?)",
					arg(idAt(uri, 1)) };
		case RAW_CONTACTS:
			return new Object[] { "view_raw_contacts", null, null };
		case RAW_CONTACT:
			return new Object[] { "view_raw_contacts", "_id = ?", arg(idAt(uri, 1)) };
		case RAW_CONTACT_DATA:
			return new Object[] { "view_data", "raw_contact_id = ?", arg(idAt(uri, 1)) };
		case DATA:
			return new Object[] { "view_data", null, null };
		case DATA_ITEM:
			return new Object[] { "view_data", "_id = ?", arg(idAt(uri, 1)) };
		case PHONES:
			return new Object[] { "view_data", "mimetype = ?", arg(PHONE) };
		case PHONE_ITEM:
			return new Object[] { "view_data", "mimetype = ? AND _id = ?",
					new String[] { PHONE, String.valueOf(idAt(uri, 2)) } };
		case EMAILS:
			return new Object[] { "view_data", "mimetype = ?", arg(EMAIL) };
		case EMAIL_ITEM:
			return new Object[] { "view_data", "mimetype = ? AND _id = ?",
					new String[] { EMAIL, String.valueOf(idAt(uri, 2)) } };
		default:
			throw unknown(uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CONTACTS:
			return "vnd.android.cursor.dir/contact";
		case CONTACT:
			return "vnd.android.cursor.item/contact";
		case CONTACT_PHOTO:
			return "image/jpeg";
		case RAW_CONTACTS:
			return "vnd.android.cursor.dir/raw_contact";
		case RAW_CONTACT:
			return "vnd.android.cursor.item/raw_contact";
		case PHONES:
			return "vnd.android.cursor.dir/phone_v2";
		case PHONE_ITEM:
			return PHONE;
		case EMAILS:
			return "vnd.android.cursor.dir/email_v2";
		case EMAIL_ITEM:
			return EMAIL;
		case CONTACT_DATA:
		case RAW_CONTACT_DATA:
		case DATA:
			return "vnd.android.cursor.dir/data";
		case DATA_ITEM:
			return "vnd.android.cursor.item/data";
		default:
			return null;
		}
	}

	/**
	 * No permission is checked here, unlike the real contacts provider, which needs READ_CONTACTS
	 * for queries and WRITE_CONTACTS for changes.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Object[] target = target(uri);
		return select(uri, (String) target[0], projection, (String) target[1], (String[]) target[2], selection,
				selectionArgs, sortOrder, null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
		Uri inserted;
		switch (MATCHER.match(uri)) {
		// Raw contacts are never joined to an existing contact here. The real provider aggregates
		// raw contacts with matching names or numbers into one contact.
		case RAW_CONTACTS: {
			// The contact is the provider's to make, as on a phone: one per new raw contact.
			ContentValues contact = new ContentValues();
			contact.put("created", System.currentTimeMillis());
			long contactId = db().insertOrThrow("contacts", null, contact);
			row.put("contact_id", contactId);
			long id = db().insertOrThrow("raw_contacts", null, row);
			inserted = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/raw_contacts"), id);
			break;
		}
		case RAW_CONTACT_DATA:
			row.put("raw_contact_id", idAt(uri, 1));
			inserted = insertData(row);
			break;
		case DATA:
			inserted = insertData(row);
			break;
		case PHONES:
			row.put("mimetype", PHONE);
			inserted = insertData(row);
			break;
		case EMAILS:
			row.put("mimetype", EMAIL);
			inserted = insertData(row);
			break;
		default:
			throw unknown(uri);
		}
		notifyChange(Uri.parse("content://" + AUTHORITY));
		return inserted;
	}

	private Uri insertData(ContentValues row) {
		Long rawContactId = row.getAsLong("raw_contact_id");
		if (rawContactId == null) {
			throw new IllegalArgumentException("raw_contact_id is required");
		}
		Cursor cursor = db().query("raw_contacts", new String[] { "_id" }, "_id = ?", arg(rawContactId), null, null,
				null);
		try {
			if (!cursor.moveToFirst()) {
				throw new IllegalArgumentException("No raw contact " + rawContactId);
			}
		} finally {
			cursor.close();
		}
		long id = db().insertOrThrow("data", null, row);
		return ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/data"), id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deleting a raw contact removes it, and through the trigger its data, at once, even
		// without caller_is_syncadapter. The real provider, for such callers, only marks the raw
		// contact deleted for its sync adapter to remove.
		Object[] target = target(uri);
		String rows = "SELECT _id FROM " + target[0] + " WHERE " + orAll(where((String) target[1], selection));
		String[] rowArgs = args((String[]) target[2], selectionArgs);
		String[] changing = changing(target);
		return changed(Uri.parse("content://" + AUTHORITY), db().delete(changing[0], changing[1] + " IN (" + rows + ")", rowArgs));
	}

	/** Contacts take the update on their raw contacts (starred, custom_ringtone and the like). */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Changes leave version and dirty as they are. The real provider marks a changed raw
		// contact dirty and raises its version for callers that are not sync adapters.
		Object[] target = target(uri);
		String rows = "SELECT _id FROM " + target[0] + " WHERE " + orAll(where((String) target[1], selection));
		String[] rowArgs = args((String[]) target[2], selectionArgs);
		String[] changing = changing(target);
		return changed(Uri.parse("content://" + AUTHORITY),
				db().update(changing[0], values, changing[1] + " IN (" + rows + ")", rowArgs));
	}

	/**
	 * The table a change lands on and its column matched against the target's row ids: contacts
	 * change their raw contacts, raw contacts themselves, everything else its data rows.
	 */
	private static String[] changing(Object[] target) {
		if ("view_contacts".equals(target[0])) {
			return new String[] { "raw_contacts", "contact_id" };
		}
		return "view_raw_contacts".equals(target[0]) ? new String[] { "raw_contacts", "_id" } : new String[] { "data", "_id" };
	}

	private static String orAll(String clause) {
		return clause != null ? clause : "1";
	}

	/**
	 * contacts/{id}/photo opens as the photo's bytes (read only), copied to a file in the cache
	 * folder.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != CONTACT_PHOTO || mode.contains("w")) {
			throw new FileNotFoundException("No file for " + uri + " in mode " + mode);
		}
		byte[] photo = null;
		Cursor cursor = query(uri, new String[] { "data15" }, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				photo = cursor.getBlob(0);
			}
		} finally {
			cursor.close();
		}
		if (photo == null) {
			throw new FileNotFoundException("No photo for " + uri);
		}
		try {
			File folder = new File(getContext().getCacheDir(), "stub-contact-photos");
			folder.mkdirs();
			File file = File.createTempFile("photo", ".jpg", folder);
			FileOutputStream out = new FileOutputStream(file);
			try {
				out.write(photo);
			} finally {
				out.close();
			}
			file.deleteOnExit();
			return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
		} catch (IOException e) {
			throw new FileNotFoundException(e.getMessage());
		}
	}
}

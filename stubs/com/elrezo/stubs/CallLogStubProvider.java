/*
 * Stand-in for the phone's call log provider (authority "call_log"), used by tests and the
 * Robolectric start because Robolectric has none.
 */
package com.elrezo.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

/**
 * Serves content://call_log/calls, content://call_log/calls/{id} and
 * content://call_log/calls/filter/{number} from one in-memory "calls" table. Selections and
 * arguments go to SQLite unchanged.
 */
public class CallLogStubProvider extends StubProviderBase {

	public static final String AUTHORITY = "call_log";

	private static final int CALLS = 1;
	private static final int CALL = 2;
	private static final int CALLS_FILTER = 3;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "calls", CALLS);
		MATCHER.addURI(AUTHORITY, "calls/#", CALL);
		MATCHER.addURI(AUTHORITY, "calls/filter/*", CALLS_FILTER);
	}

	private static final String[] SCHEMA = {
			"CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, presentation INTEGER DEFAULT 1,"
					+ " post_dial_digits TEXT DEFAULT '', via_number TEXT DEFAULT '', date INTEGER, duration INTEGER,"
					+ " data_usage INTEGER, type INTEGER, features INTEGER DEFAULT 0,"
					+ " subscription_component_name TEXT, subscription_id TEXT, phone_account_address TEXT,"
					+ " phone_account_hidden INTEGER DEFAULT 0, sub_id INTEGER DEFAULT -1, new INTEGER DEFAULT 1,"
					+ " name TEXT, numbertype INTEGER, numberlabel TEXT, countryiso TEXT, voicemail_uri TEXT,"
					+ " is_read INTEGER DEFAULT 0, geocoded_location TEXT, lookup_uri TEXT, matched_number TEXT,"
					+ " normalized_number TEXT, photo_id INTEGER DEFAULT 0, photo_uri TEXT, formatted_number TEXT,"
					+ " transcription TEXT, transcription_state INTEGER DEFAULT 0, add_for_all_users INTEGER DEFAULT 1,"
					+ " last_modified INTEGER DEFAULT 0, call_screening_component_name TEXT,"
					+ " call_screening_app_name TEXT, block_reason INTEGER DEFAULT 0, missed_reason INTEGER DEFAULT 0,"
					+ " priority INTEGER DEFAULT 0, subject TEXT, location TEXT, composer_photo_uri TEXT,"
					+ " is_call_log_phone_account_migration_pending INTEGER DEFAULT 0)" };

	public CallLogStubProvider() {
		super("call_log", SCHEMA);
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CALLS:
		case CALLS_FILTER:
			return "vnd.android.cursor.dir/calls";
		case CALL:
			return "vnd.android.cursor.item/calls";
		default:
			return null;
		}
	}

	/** The clause and clause arguments a URI adds, in the one "calls" table. */
	private static Object[] target(Uri uri) {
		switch (MATCHER.match(uri)) {
		case CALLS:
			return new Object[] { null, null };
		case CALL:
			return new Object[] { "_id = ?", arg(idAt(uri, 1)) };
		case CALLS_FILTER:
			// This matches every number ending in the last path segment, with any % or _ in it
			// acting as a wildcard. The real call log provider instead compares numbers with its
			// phone-number equality function.
			return new Object[] { "number LIKE ?", arg("%" + uri.getLastPathSegment()) };
		default:
			throw unknown(uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Object[] target = target(uri);
		return select(uri, "calls", projection, (String) target[0], (String[]) target[1], selection, selectionArgs,
				sortOrder != null ? sortOrder : "date DESC", null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (MATCHER.match(uri) != CALLS) {
			throw unknown(uri);
		}
		ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
		if (!row.containsKey("date") || row.get("date") == null) {
			row.put("date", System.currentTimeMillis());
		}
		row.put("last_modified", System.currentTimeMillis());
		long id = db().insertOrThrow("calls", null, row);
		Uri inserted = ContentUris.withAppendedId(Uri.parse("content://" + AUTHORITY + "/calls"), id);
		notifyChange(inserted);
		return inserted;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Object[] target = changeTarget(uri);
		return changed(uri, db().delete("calls", where((String) target[0], selection), args((String[]) target[1], selectionArgs)));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Object[] target = changeTarget(uri);
		ContentValues row = new ContentValues(values);
		row.put("last_modified", System.currentTimeMillis());
		return changed(uri, db().update("calls", row, where((String) target[0], selection),
				args((String[]) target[1], selectionArgs)));
	}

	/** Calls are changed through content://call_log/calls and calls/{id} only, not the filter. */
	private static Object[] changeTarget(Uri uri) {
		if (MATCHER.match(uri) == CALLS_FILTER) {
			throw unknown(uri);
		}
		return target(uri);
	}
}

/*
 * Stand-in for the phone's combined mms-sms provider (authority "mms-sms"), used by tests and the
 * Robolectric start because Robolectric has none.
 */
package com.elrezo.stubs;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.List;

/**
 * Serves content://mms-sms/threadID?recipient=...(&recipient=...), which answers one row with the
 * _id of the recipients' thread and makes that thread if needed; content://mms-sms/conversations
 * (the threads); and content://mms-sms/conversations/{thread}, whose query lists the thread's SMS
 * and MMS together (MMS dates turned into milliseconds, transport_type "sms" or "mms") and whose
 * delete removes them. Works on the tables of the SMS and MMS stubs.
 */
public class MmsSmsStubProvider extends StubProviderBase {

	public static final String AUTHORITY = "mms-sms";

	private static final int THREAD_ID = 1;
	private static final int CONVERSATIONS = 2;
	private static final int CONVERSATION = 3;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "threadID", THREAD_ID);
		MATCHER.addURI(AUTHORITY, "conversations", CONVERSATIONS);
		MATCHER.addURI(AUTHORITY, "conversations/#", CONVERSATION);
	}

	public MmsSmsStubProvider() {
		super(TelephonyStubTables.DATABASE, TelephonyStubTables.SCHEMA);
	}

	@Override
	public String getType(Uri uri) {
		return MATCHER.match(uri) == UriMatcher.NO_MATCH ? null : "vnd.android-dir/mms-sms";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		switch (MATCHER.match(uri)) {
		case THREAD_ID: {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id" });
			List<String> recipients = uri.getQueryParameters("recipient");
			if (!recipients.isEmpty()) {
				cursor.addRow(new Object[] { TelephonyStubTables.threadIdFor(db(), recipients) });
			}
			return cursor;
		}
		case CONVERSATIONS:
			return select(uri, "threads", projection, null, null, selection, selectionArgs,
					sortOrder != null ? sortOrder : "date DESC", null);
		case CONVERSATION:
			return select(uri, "mms_sms_messages", projection, "thread_id = ?", arg(idAt(uri, 1)), selection,
					selectionArgs, sortOrder != null ? sortOrder : "date ASC", null);
		default:
			throw unknown(uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException("Insert is not supported on " + uri);
	}

	/**
	 * Deletes SMS and MMS rows alike; MMS parts, addresses and emptied threads go too. On
	 * content://mms-sms/conversations the selection must suit both tables (e.g. "thread_id = ?").
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String clause;
		String[] clauseArgs;
		switch (MATCHER.match(uri)) {
		case CONVERSATIONS:
			clause = selection;
			clauseArgs = selectionArgs;
			break;
		case CONVERSATION:
			clause = where("thread_id = ?", selection);
			clauseArgs = args(arg(idAt(uri, 1)), selectionArgs);
			break;
		default:
			throw unknown(uri);
		}
		int count = db().delete("sms", clause, clauseArgs)
				+ MmsStubProvider.deleteRows(db(), "pdu", clause, clauseArgs);
		TelephonyStubTables.dropEmptyThreads(db());
		if (count > 0) {
			notifyChange(uri);
			notifyChange(SmsStubProvider.CONTENT_URI);
			notifyChange(MmsStubProvider.CONTENT_URI);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Update is not supported on " + uri);
	}
}

/*
 * Stand-in for the phone's SMS provider (authority "sms"), used by tests and the Robolectric start
 * because Robolectric has none.
 */
package com.elrezo.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import java.util.Collections;

/**
 * Serves content://sms, content://sms/{id}, the boxes content://sms/inbox, sent, draft, outbox,
 * failed and queued (with /{id}), content://sms/conversations (one row per thread) and
 * content://sms/conversations/{thread} (that thread's messages). An insert without thread_id gets
 * the thread of its address, as on a phone; deletes drop threads left empty. The tables are
 * shared with the MMS and mms-sms stubs.
 */
public class SmsStubProvider extends StubProviderBase {

	public static final String AUTHORITY = "sms";

	private static final int ALL = 1;
	private static final int ITEM = 2;
	private static final int BOX = 3;
	private static final int BOX_ITEM = 4;
	private static final int CONVERSATIONS = 5;
	private static final int CONVERSATION = 6;

	/** Box names in the order of their type numbers, 1 (inbox) to 6 (queued). */
	private static final String[] BOXES = { "inbox", "sent", "draft", "outbox", "failed", "queued" };

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, null, ALL);
		MATCHER.addURI(AUTHORITY, "#", ITEM);
		TelephonyStubTables.addBoxes(MATCHER, AUTHORITY, BOXES, BOX, BOX_ITEM);
		MATCHER.addURI(AUTHORITY, "conversations", CONVERSATIONS);
		MATCHER.addURI(AUTHORITY, "conversations/#", CONVERSATION);
	}

	static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	public SmsStubProvider() {
		super(TelephonyStubTables.DATABASE, TelephonyStubTables.SCHEMA);
	}

	private static int boxType(Uri uri) {
		return TelephonyStubTables.boxNumber(uri, BOXES);
	}

	/** The table, clause and clause arguments a URI stands for. */
	private static Object[] target(Uri uri) {
		switch (MATCHER.match(uri)) {
		case ALL:
			return new Object[] { "sms", null, null };
		case ITEM:
			return new Object[] { "sms", "_id = ?", arg(idAt(uri, 0)) };
		case BOX:
			return new Object[] { "sms", "type = ?", arg(boxType(uri)) };
		case BOX_ITEM:
			return new Object[] { "sms", "type = ? AND _id = ?",
					new String[] { String.valueOf(boxType(uri)), String.valueOf(idAt(uri, 1)) } };
		case CONVERSATIONS:
			return new Object[] { "sms_conversations", null, null };
		case CONVERSATION:
			return new Object[] { "sms", "thread_id = ?", arg(idAt(uri, 1)) };
		default:
			throw unknown(uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case ITEM:
		case BOX_ITEM:
			return "vnd.android.cursor.item/sms";
		case UriMatcher.NO_MATCH:
			return null;
		default:
			return "vnd.android.cursor.dir/sms";
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Object[] target = target(uri);
		return select(uri, (String) target[0], projection, (String) target[1], (String[]) target[2], selection,
				selectionArgs, sortOrder != null ? sortOrder : "date DESC", null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match != ALL && match != BOX) {
			throw unknown(uri);
		}
		ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
		if (match == BOX) {
			row.put("type", boxType(uri));
		} else if (row.get("type") == null) {
			row.put("type", Telephony.Sms.MESSAGE_TYPE_INBOX);
		}
		if (row.get("date") == null) {
			row.put("date", System.currentTimeMillis());
		}
		if (row.get("thread_id") == null) {
			row.put("thread_id", TelephonyStubTables.threadIdFor(db(),
					Collections.singletonList(row.getAsString("address"))));
		}
		long id = db().insertOrThrow("sms", null, row);
		Uri inserted = ContentUris.withAppendedId(CONTENT_URI, id);
		notifyChange(inserted);
		return inserted;
	}

	/** Deleting conversations deletes their messages. */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Object[] target = MATCHER.match(uri) == CONVERSATIONS ? new Object[] { "sms", null, null } : target(uri);
		int count = db().delete((String) target[0], where((String) target[1], selection),
				args((String[]) target[2], selectionArgs));
		TelephonyStubTables.dropEmptyThreads(db());
		return changed(uri, count);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (MATCHER.match(uri) == CONVERSATIONS) {
			throw unknown(uri);
		}
		Object[] target = target(uri);
		return changed(uri, db().update((String) target[0], values, where((String) target[1], selection),
				args((String[]) target[2], selectionArgs)));
	}
}

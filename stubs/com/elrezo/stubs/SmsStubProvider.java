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
		for (String box : BOXES) {
			MATCHER.addURI(AUTHORITY, box, BOX);
			MATCHER.addURI(AUTHORITY, box + "/#", BOX_ITEM);
		}
		MATCHER.addURI(AUTHORITY, "conversations", CONVERSATIONS);
		MATCHER.addURI(AUTHORITY, "conversations/#", CONVERSATION);
	}

	static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	@Override
	protected String databaseName() {
		return TelephonyStubTables.DATABASE;
	}

	@Override
	protected String[] schema() {
		return TelephonyStubTables.SCHEMA;
	}

	private static int boxType(Uri uri) {
		String box = uri.getPathSegments().get(0);
		for (int i = 0; i < BOXES.length; i++) {
			if (BOXES[i].equals(box)) {
				return i + 1;
			}
		}
		throw unknown(uri);
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case ITEM:
		case BOX_ITEM:
			return "vnd.android.cursor.item/sms";
		case -1:
			return null;
		default:
			return "vnd.android.cursor.dir/sms";
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String order = sortOrder != null ? sortOrder : "date DESC";
		switch (MATCHER.match(uri)) {
		case ALL:
			return select(uri, "sms", projection, null, null, selection, selectionArgs, order, null);
		case ITEM:
			return select(uri, "sms", projection, "_id = ?", arg(idAt(uri, 0)), selection, selectionArgs, order, null);
		case BOX:
			return select(uri, "sms", projection, "type = ?", arg(boxType(uri)), selection, selectionArgs, order, null);
		case BOX_ITEM:
			return select(uri, "sms", projection, "type = ? AND _id = ?",
					new String[] { String.valueOf(boxType(uri)), String.valueOf(idAt(uri, 1)) }, selection,
					selectionArgs, order, null);
		case CONVERSATIONS:
			return select(uri, "sms_conversations", projection, null, null, selection, selectionArgs, order, null);
		case CONVERSATION:
			return select(uri, "sms", projection, "thread_id = ?", arg(idAt(uri, 1)), selection, selectionArgs,
					order, null);
		default:
			throw unknown(uri);
		}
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
			row.put("type", 1);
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

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count;
		switch (MATCHER.match(uri)) {
		case ALL:
		case CONVERSATIONS:
			count = db().delete("sms", selection, selectionArgs);
			break;
		case ITEM:
			count = db().delete("sms", where("_id = ?", selection), args(arg(idAt(uri, 0)), selectionArgs));
			break;
		case BOX:
			count = db().delete("sms", where("type = ?", selection), args(arg(boxType(uri)), selectionArgs));
			break;
		case BOX_ITEM:
			count = db().delete("sms", where("type = ? AND _id = ?", selection),
					args(new String[] { String.valueOf(boxType(uri)), String.valueOf(idAt(uri, 1)) }, selectionArgs));
			break;
		case CONVERSATION:
			count = db().delete("sms", where("thread_id = ?", selection), args(arg(idAt(uri, 1)), selectionArgs));
			break;
		default:
			throw unknown(uri);
		}
		TelephonyStubTables.dropEmptyThreads(db());
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count;
		switch (MATCHER.match(uri)) {
		case ALL:
			count = db().update("sms", values, selection, selectionArgs);
			break;
		case ITEM:
			count = db().update("sms", values, where("_id = ?", selection), args(arg(idAt(uri, 0)), selectionArgs));
			break;
		case BOX:
			count = db().update("sms", values, where("type = ?", selection), args(arg(boxType(uri)), selectionArgs));
			break;
		case BOX_ITEM:
			count = db().update("sms", values, where("type = ? AND _id = ?", selection),
					args(new String[] { String.valueOf(boxType(uri)), String.valueOf(idAt(uri, 1)) }, selectionArgs));
			break;
		case CONVERSATION:
			count = db().update("sms", values, where("thread_id = ?", selection),
					args(arg(idAt(uri, 1)), selectionArgs));
			break;
		default:
			throw unknown(uri);
		}
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}
}

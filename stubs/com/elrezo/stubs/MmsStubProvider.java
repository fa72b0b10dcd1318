/*
 * Stand-in for the phone's MMS provider (authority "mms"), used by tests and the Robolectric start
 * because Robolectric has none.
 */
package com.elrezo.stubs;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Telephony;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves content://mms, content://mms/{id}, the boxes content://mms/inbox, sent, drafts and outbox
 * (with /{id}), content://mms/{id}/part, content://mms/part, content://mms/part/{id} and
 * content://mms/{id}/addr. As on a phone, a part's binary content is read and written as a file
 * through openInputStream/openOutputStream on content://mms/part/{id}; its path is kept in _data.
 * Deleting a message deletes its parts (and their files) and addresses, and drops threads left
 * empty. The tables are shared with the SMS and mms-sms stubs.
 */
public class MmsStubProvider extends StubProviderBase {

	public static final String AUTHORITY = "mms";

	private static final int ALL = 1;
	private static final int ITEM = 2;
	private static final int BOX = 3;
	private static final int BOX_ITEM = 4;
	private static final int MSG_PARTS = 5;
	private static final int PARTS = 6;
	private static final int PART = 7;
	private static final int MSG_ADDR = 8;

	/** Box names in the order of their msg_box numbers, 1 (inbox) to 4 (outbox). */
	private static final String[] BOXES = { "inbox", "sent", "drafts", "outbox" };

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, null, ALL);
		MATCHER.addURI(AUTHORITY, "#", ITEM);
		TelephonyStubTables.addBoxes(MATCHER, AUTHORITY, BOXES, BOX, BOX_ITEM);
		MATCHER.addURI(AUTHORITY, "#/part", MSG_PARTS);
		MATCHER.addURI(AUTHORITY, "part", PARTS);
		MATCHER.addURI(AUTHORITY, "part/#", PART);
		MATCHER.addURI(AUTHORITY, "#/addr", MSG_ADDR);
	}

	static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

	public MmsStubProvider() {
		super(TelephonyStubTables.DATABASE, TelephonyStubTables.SCHEMA);
	}

	private static int box(Uri uri) {
		return TelephonyStubTables.boxNumber(uri, BOXES);
	}

	/** The table, clause and clause arguments a URI stands for. */
	private static Object[] target(Uri uri) {
		switch (MATCHER.match(uri)) {
		case ALL:
			return new Object[] { "pdu", null, null };
		case ITEM:
			return new Object[] { "pdu", "_id = ?", arg(idAt(uri, 0)) };
		case BOX:
			return new Object[] { "pdu", "msg_box = ?", arg(box(uri)) };
		case BOX_ITEM:
			return new Object[] { "pdu", "msg_box = ? AND _id = ?",
					new String[] { String.valueOf(box(uri)), String.valueOf(idAt(uri, 1)) } };
		case MSG_PARTS:
			return new Object[] { "part", "mid = ?", arg(idAt(uri, 0)) };
		case PARTS:
			return new Object[] { "part", null, null };
		case PART:
			return new Object[] { "part", "_id = ?", arg(idAt(uri, 1)) };
		case MSG_ADDR:
			return new Object[] { "addr", "msg_id = ?", arg(idAt(uri, 0)) };
		default:
			throw unknown(uri);
		}
	}

	@Override
	public String getType(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == PART) {
			Cursor cursor = db().query("part", new String[] { "ct" }, "_id = ?", arg(idAt(uri, 1)), null, null, null);
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		}
		if (match == ITEM || match == BOX_ITEM) {
			return "vnd.android/mms";
		}
		return match == UriMatcher.NO_MATCH ? null : "vnd.android-dir/mms";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Object[] target = target(uri);
		String table = (String) target[0];
		String order = sortOrder != null ? sortOrder : ("pdu".equals(table) ? "date DESC" : "_id");
		return select(uri, table, projection, (String) target[1], (String[]) target[2], selection, selectionArgs,
				order, null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
		long id;
		Uri inserted;
		switch (MATCHER.match(uri)) {
		case ALL:
		case BOX:
			if (MATCHER.match(uri) == BOX) {
				row.put("msg_box", box(uri));
			} else if (row.get("msg_box") == null) {
				row.put("msg_box", Telephony.Mms.MESSAGE_BOX_INBOX);
			}
			if (row.get("date") == null) {
				row.put("date", System.currentTimeMillis() / 1000L);
			}
			id = db().insertOrThrow("pdu", null, row);
			inserted = ContentUris.withAppendedId(CONTENT_URI, id);
			break;
		case MSG_PARTS:
		case PARTS:
			if (MATCHER.match(uri) == MSG_PARTS) {
				row.put("mid", idAt(uri, 0));
			}
			id = db().insertOrThrow("part", null, row);
			inserted = Uri.parse("content://" + AUTHORITY + "/part/" + id);
			break;
		case MSG_ADDR:
			row.put("msg_id", idAt(uri, 0));
			id = db().insertOrThrow("addr", null, row);
			inserted = Uri.parse("content://" + AUTHORITY + "/" + idAt(uri, 0) + "/addr/" + id);
			break;
		default:
			throw unknown(uri);
		}
		notifyChange(inserted);
		return inserted;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Object[] target = target(uri);
		return changed(uri, deleteRows(db(), (String) target[0], where((String) target[1], selection),
				args((String[]) target[2], selectionArgs)));
	}

	/**
	 * Deletes rows of pdu, part or addr. Part files go with their rows (those of the parts
	 * themselves, or of the deleted messages' parts), and deleting messages drops emptied threads.
	 */
	static int deleteRows(SQLiteDatabase db, String table, String clause, String[] clauseArgs) {
		String condition = clause != null ? clause : "1";
		String filesOf = "part".equals(table) ? "SELECT _data FROM part WHERE " + condition
				: "pdu".equals(table) ? "SELECT _data FROM part WHERE mid IN (SELECT _id FROM pdu WHERE " + condition
						+ ")" : null;
		List<String> files = new ArrayList<String>();
		if (filesOf != null) {
			Cursor cursor = db.rawQuery(filesOf, clauseArgs);
			try {
				while (cursor.moveToNext()) {
					if (!cursor.isNull(0)) {
						files.add(cursor.getString(0));
					}
				}
			} finally {
				cursor.close();
			}
		}
		int count = db.delete(table, clause, clauseArgs);
		for (String path : files) {
			new File(path).delete();
		}
		if ("pdu".equals(table)) {
			TelephonyStubTables.dropEmptyThreads(db);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Object[] target = target(uri);
		return changed(uri, db().update((String) target[0], values, where((String) target[1], selection),
				args((String[]) target[2], selectionArgs)));
	}

	/**
	 * Opens a part's content file. Writing to a part that has none yet makes one in the cache
	 * folder and records it in _data.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		if (MATCHER.match(uri) != PART) {
			throw new FileNotFoundException("No file for " + uri);
		}
		long partId = idAt(uri, 1);
		Cursor cursor = db().query("part", new String[] { "_data" }, "_id = ?", arg(partId), null, null, null);
		String path;
		try {
			if (!cursor.moveToFirst()) {
				throw new FileNotFoundException("No part " + partId);
			}
			path = cursor.getString(0);
		} finally {
			cursor.close();
		}
		if (path == null) {
			if (!mode.contains("w")) {
				throw new FileNotFoundException("Part " + partId + " has no content file");
			}
			File folder = new File(getContext().getCacheDir(), "stub-mms-parts");
			folder.mkdirs();
			path = new File(folder, "PART_" + partId + "_" + System.nanoTime()).getAbsolutePath();
			ContentValues row = new ContentValues();
			row.put("_data", path);
			db().update("part", row, "_id = ?", arg(partId));
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}
}

/*
 * Part of the stand-ins for the phone's providers (call log, SMS, MMS, contacts, media store),
 * used by tests and the Robolectric start because Robolectric has none of them.
 */
package com.elrezo.stubs;

import android.content.ContentProvider;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Common plumbing of the stub providers: the shared in-memory database, and selections that add
 * the URI's own condition in front of the caller's one.
 */
abstract class StubProviderBase extends ContentProvider {

	private final String databaseName;
	private final String[] schema;

	/**
	 * The database this provider's tables live in (equal names share one database), and the
	 * CREATE statements run once when it is first opened.
	 */
	protected StubProviderBase(String databaseName, String[] schema) {
		this.databaseName = databaseName;
		this.schema = schema;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	protected SQLiteDatabase db() {
		return StubDatabases.get(getContext(), databaseName, schema);
	}

	/** "(clause) AND (selection)", leaving out whichever part is empty. */
	protected static String where(String clause, String selection) {
		boolean hasClause = clause != null && clause.trim().length() > 0;
		boolean hasSelection = selection != null && selection.trim().length() > 0;
		if (hasClause && hasSelection) {
			return "(" + clause + ") AND (" + selection + ")";
		}
		if (hasClause) {
			return clause;
		}
		return hasSelection ? selection : null;
	}

	/** The clause's arguments first, then the caller's, matching the order in where(). */
	protected static String[] args(String[] clauseArgs, String[] selectionArgs) {
		if (clauseArgs == null || clauseArgs.length == 0) {
			return selectionArgs;
		}
		if (selectionArgs == null || selectionArgs.length == 0) {
			return clauseArgs;
		}
		String[] all = new String[clauseArgs.length + selectionArgs.length];
		System.arraycopy(clauseArgs, 0, all, 0, clauseArgs.length);
		System.arraycopy(selectionArgs, 0, all, clauseArgs.length, selectionArgs.length);
		return all;
	}

	protected static String[] arg(Object value) {
		return new String[] { String.valueOf(value) };
	}

	/** Queries a table or view with the URI's clause added, and watches the URI for changes. */
	protected Cursor select(Uri uri, String table, String[] projection, String clause, String[] clauseArgs,
			String selection, String[] selectionArgs, String sortOrder, String limit) {
		Cursor cursor = db().query(table, projection, where(clause, selection), args(clauseArgs, selectionArgs),
				null, null, sortOrder, limit);
		watch(cursor, uri);
		return cursor;
	}

	protected void watch(Cursor cursor, Uri uri) {
		if (cursor != null && getContext() != null) {
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
	}

	protected void notifyChange(Uri uri) {
		if (getContext() != null) {
			getContext().getContentResolver().notifyChange(uri, null);
		}
	}

	/** Tells the URI's watchers when any row changed, and returns the count. */
	protected int changed(Uri uri, int count) {
		if (count > 0) {
			notifyChange(uri);
		}
		return count;
	}

	protected static Cursor empty(String[] projection) {
		return new MatrixCursor(projection != null ? projection : new String[] { "_id" });
	}

	protected static IllegalArgumentException unknown(Uri uri) {
		return new IllegalArgumentException("Unknown URI " + uri);
	}

	protected static long idAt(Uri uri, int segment) {
		return Long.parseLong(uri.getPathSegments().get(segment));
	}
}

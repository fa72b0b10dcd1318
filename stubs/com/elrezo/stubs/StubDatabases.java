/*
 * Part of the stand-ins for the phone's providers (call log, SMS, MMS, contacts, media store),
 * used by tests and the Robolectric start because Robolectric has none of them.
 */
package com.elrezo.stubs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Holds the in-memory SQLite databases behind the stub providers. There is one database per name
 * and per application object: providers that give the same name (the SMS, MMS and mms-sms stubs)
 * share their tables, and a new application (Robolectric makes one per test) starts empty.
 */
final class StubDatabases {

	private static final Map<Context, Map<String, SQLiteOpenHelper>> HELPERS =
			new WeakHashMap<Context, Map<String, SQLiteOpenHelper>>();

	private StubDatabases() {
	}

	static synchronized SQLiteDatabase get(Context context, String name, String[] schema) {
		Context key = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Map<String, SQLiteOpenHelper> byName = HELPERS.get(key);
		if (byName == null) {
			byName = new HashMap<String, SQLiteOpenHelper>();
			HELPERS.put(key, byName);
		}
		SQLiteOpenHelper helper = byName.get(name);
		if (helper == null) {
			helper = new SchemaHelper(schema);
			byName.put(name, helper);
		}
		return helper.getWritableDatabase();
	}

	/**
	 * A null name makes the database live in memory only. The helper keeps no context, so the weak
	 * key above can still be collected.
	 */
	private static final class SchemaHelper extends SQLiteOpenHelper {
		private final String[] schema;

		SchemaHelper(String[] schema) {
			super(null, null, null, 1);
			this.schema = schema;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (String statement : schema) {
				db.execSQL(statement);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

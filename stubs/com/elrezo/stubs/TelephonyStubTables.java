/*
 * Part of the stand-ins for the phone's SMS, MMS and mms-sms providers, used by tests and the
 * Robolectric start because Robolectric has none of them.
 */
package com.elrezo.stubs;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;

import java.util.Collection;
import java.util.TreeSet;

/**
 * The tables the SMS, MMS and mms-sms stubs share: threads, sms, pdu (the MMS messages), part and
 * addr. Threads work as on a phone: one thread per set of recipients, created on first use, and
 * dropped once its last message is deleted.
 */
final class TelephonyStubTables {

	static final String DATABASE = "telephony";

	/** Adds each box (e.g. content://sms/inbox) and its items (inbox/{id}) to the matcher. */
	static void addBoxes(UriMatcher matcher, String authority, String[] boxes, int box, int boxItem) {
		for (String name : boxes) {
			matcher.addURI(authority, name, box);
			matcher.addURI(authority, name + "/#", boxItem);
		}
	}

	/** The number of the box a URI names: its place in boxes, counted from 1. */
	static int boxNumber(Uri uri, String[] boxes) {
		String name = uri.getPathSegments().get(0);
		for (int i = 0; i < boxes.length; i++) {
			if (boxes[i].equals(name)) {
				return i + 1;
			}
		}
		throw StubProviderBase.unknown(uri);
	}

	static final String[] SCHEMA = {
			"CREATE TABLE threads (_id INTEGER PRIMARY KEY AUTOINCREMENT, date INTEGER DEFAULT 0,"
					+ " message_count INTEGER DEFAULT 0, recipient_ids TEXT, recipient_key TEXT UNIQUE,"
					+ " snippet TEXT, snippet_cs INTEGER DEFAULT 0, read INTEGER DEFAULT 1,"
					+ " archived INTEGER DEFAULT 0, type INTEGER DEFAULT 0, error INTEGER DEFAULT 0,"
					+ " has_attachment INTEGER DEFAULT 0)",
			"CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
					+ " person INTEGER, date INTEGER, date_sent INTEGER DEFAULT 0, protocol INTEGER,"
					+ " read INTEGER DEFAULT 0, status INTEGER DEFAULT -1, type INTEGER, reply_path_present INTEGER,"
					+ " subject TEXT, body TEXT, service_center TEXT, locked INTEGER DEFAULT 0,"
					+ " sub_id INTEGER DEFAULT -1, error_code INTEGER DEFAULT 0, creator TEXT, seen INTEGER DEFAULT 0)",
			"CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, date INTEGER,"
					+ " date_sent INTEGER DEFAULT 0, msg_box INTEGER, read INTEGER DEFAULT 0, m_id TEXT, sub TEXT,"
					+ " sub_cs INTEGER, ct_t TEXT, ct_l TEXT, exp INTEGER, m_cls TEXT, m_type INTEGER, v INTEGER,"
					+ " m_size INTEGER, pri INTEGER, rr INTEGER, rpt_a INTEGER, resp_st INTEGER, st INTEGER,"
					+ " tr_id TEXT, retr_st INTEGER, retr_txt TEXT, retr_txt_cs INTEGER, read_status INTEGER,"
					+ " ct_cls INTEGER, resp_txt TEXT, d_tm INTEGER, d_rpt INTEGER, locked INTEGER DEFAULT 0,"
					+ " sub_id INTEGER DEFAULT -1, seen INTEGER DEFAULT 0, creator TEXT, text_only INTEGER DEFAULT 0)",
			"CREATE TABLE part (_id INTEGER PRIMARY KEY AUTOINCREMENT, mid INTEGER, seq INTEGER DEFAULT 0, ct TEXT,"
					+ " name TEXT, chset INTEGER, cd TEXT, fn TEXT, cid TEXT, cl TEXT, ctt_s INTEGER, ctt_t TEXT,"
					+ " _data TEXT, text TEXT)",
			"CREATE TABLE addr (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, contact_id INTEGER,"
					+ " address TEXT, type INTEGER, charset INTEGER)",
			"CREATE TRIGGER pdu_cleanup AFTER DELETE ON pdu BEGIN"
					+ " DELETE FROM part WHERE mid = OLD._id; DELETE FROM addr WHERE msg_id = OLD._id; END",
			"CREATE VIEW sms_conversations AS SELECT s.thread_id AS thread_id, COUNT(*) AS msg_count,"
					+ " MAX(s.date) AS date, (SELECT l.body FROM sms l WHERE l.thread_id = s.thread_id"
					+ " ORDER BY l.date DESC LIMIT 1) AS snippet FROM sms s GROUP BY s.thread_id",
			"CREATE VIEW mms_sms_messages AS"
					+ " SELECT _id, thread_id, address, body, date, date_sent, read, type, NULL AS msg_box,"
					+ " NULL AS m_type, NULL AS sub, locked, 'sms' AS transport_type FROM sms"
					+ " UNION ALL SELECT _id, thread_id, NULL, NULL, date * 1000, date_sent * 1000, read, NULL, msg_box,"
					+ " m_type, sub, locked, 'mms' FROM pdu" };

	private TelephonyStubTables() {
	}

	/**
	 * The thread of these recipients, made if there is none. As on a phone, numbers are matched
	 * loosely (PhoneNumberUtils.compare, so "+1 555-0100" and "5550100" share a thread) and
	 * e-mail addresses without case.
	 */
	static long threadIdFor(SQLiteDatabase db, Collection<String> recipients) {
		TreeSet<String> keys = new TreeSet<String>();
		for (String recipient : recipients) {
			keys.add(normalize(recipient));
		}
		StringBuilder key = new StringBuilder();
		for (String part : keys) {
			if (key.length() > 0) {
				key.append(' ');
			}
			key.append(part);
		}
		Cursor cursor = db.query("threads", new String[] { "_id", "recipient_key" }, null, null, null, null, "_id");
		try {
			while (cursor.moveToNext()) {
				if (sameRecipients(keys, cursor.getString(1))) {
					return cursor.getLong(0);
				}
			}
		} finally {
			cursor.close();
		}
		ContentValues values = new ContentValues();
		values.put("recipient_key", key.toString());
		values.put("recipient_ids", key.toString());
		values.put("date", System.currentTimeMillis());
		return db.insertOrThrow("threads", null, values);
	}

	private static boolean sameRecipients(TreeSet<String> wanted, String storedKey) {
		String[] stored = storedKey == null || storedKey.length() == 0 ? new String[] { "" } : storedKey.split(" ");
		if (stored.length != wanted.size()) {
			return false;
		}
		for (String address : wanted) {
			boolean found = false;
			for (String other : stored) {
				if (sameAddress(address, other)) {
					found = true;
					break;
				}
			}
			if (!found) {
				return false;
			}
		}
		return true;
	}

	private static boolean sameAddress(String a, String b) {
		if (a.equals(b)) {
			return true;
		}
		if (a.indexOf('@') >= 0 || b.indexOf('@') >= 0 || a.length() == 0 || b.length() == 0) {
			return false;
		}
		return PhoneNumberUtils.compare(a, b);
	}

	/** Drops the threads that no SMS and no MMS points at any more. */
	static void dropEmptyThreads(SQLiteDatabase db) {
		db.execSQL("DELETE FROM threads WHERE _id NOT IN (SELECT thread_id FROM sms WHERE thread_id IS NOT NULL"
				+ " UNION SELECT thread_id FROM pdu WHERE thread_id IS NOT NULL)");
	}

	private static String normalize(String address) {
		if (address == null) {
			return "";
		}
		String trimmed = address.trim();
		if (trimmed.indexOf('@') >= 0) {
			return trimmed.toLowerCase(java.util.Locale.ROOT);
		}
		return trimmed.replaceAll("[\\s\\-().]", "");
	}
}

/*
 * Stand-in for the phone's media store provider (authority "media"), used by tests and the
 * Robolectric start because Robolectric has none.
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
import java.util.Locale;

/**
 * Keeps images and videos of any volume (external, external_primary...) in one in-memory "files"
 * table and serves content://media/{volume}/images/media, .../video/media and .../file, each with
 * /{id}. Rows have _id, _data, _display_name, title, description, mime_type, _size, date_added,
 * date_modified, datetaken, bucket_id, bucket_display_name, width, height, duration, media_type
 * and a few more; an insert fills the ones it can from _data. An item URI opens as its _data
 * file. Any other URI (thumbnails, audio...) queries as an empty cursor and changes nothing.
 */
public class MediaStoreStubProvider extends StubProviderBase {

	public static final String AUTHORITY = "media";

	private static final int TYPE_IMAGE = 1;
	private static final int TYPE_VIDEO = 3;

	private static final int IMAGES = 1;
	private static final int IMAGE = 2;
	private static final int VIDEOS = 3;
	private static final int VIDEO = 4;
	private static final int FILES = 5;
	private static final int FILE = 6;

	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(AUTHORITY, "*/images/media", IMAGES);
		MATCHER.addURI(AUTHORITY, "*/images/media/#", IMAGE);
		MATCHER.addURI(AUTHORITY, "*/video/media", VIDEOS);
		MATCHER.addURI(AUTHORITY, "*/video/media/#", VIDEO);
		MATCHER.addURI(AUTHORITY, "*/file", FILES);
		MATCHER.addURI(AUTHORITY, "*/file/#", FILE);
	}

	private static final String[] SCHEMA = {
			"CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT,"
					+ " description TEXT, mime_type TEXT, media_type INTEGER DEFAULT 0, _size INTEGER,"
					+ " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, bucket_id TEXT,"
					+ " bucket_display_name TEXT, relative_path TEXT, volume_name TEXT, width INTEGER, height INTEGER,"
					+ " orientation INTEGER DEFAULT 0, duration INTEGER, resolution TEXT, is_pending INTEGER DEFAULT 0,"
					+ " is_trashed INTEGER DEFAULT 0, is_favorite INTEGER DEFAULT 0, owner_package_name TEXT,"
					+ " isprivate INTEGER, mini_thumb_magic INTEGER, latitude REAL, longitude REAL, artist TEXT,"
					+ " album TEXT, category TEXT, tags TEXT, language TEXT)" };

	public MediaStoreStubProvider() {
		super("media", SCHEMA);
	}

	/** The clause and its arguments a URI stands for, or null for a URI this stub does not keep. */
	private static Object[] target(Uri uri) {
		switch (MATCHER.match(uri)) {
		case IMAGES:
			return new Object[] { "media_type = ?", arg(TYPE_IMAGE) };
		case IMAGE:
			return new Object[] { "media_type = ? AND _id = ?",
					new String[] { String.valueOf(TYPE_IMAGE), String.valueOf(idAt(uri, 3)) } };
		case VIDEOS:
			return new Object[] { "media_type = ?", arg(TYPE_VIDEO) };
		case VIDEO:
			return new Object[] { "media_type = ? AND _id = ?",
					new String[] { String.valueOf(TYPE_VIDEO), String.valueOf(idAt(uri, 3)) } };
		case FILES:
			return new Object[] { null, null };
		case FILE:
			return new Object[] { "_id = ?", arg(idAt(uri, 2)) };
		default:
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		switch (MATCHER.match(uri)) {
		case IMAGES:
			return "vnd.android.cursor.dir/image";
		case VIDEOS:
			return "vnd.android.cursor.dir/video";
		case FILES:
			return "vnd.android.cursor.dir/file";
		case IMAGE:
		case VIDEO:
		case FILE: {
			Object[] target = target(uri);
			Cursor cursor = db().query("files", new String[] { "mime_type" }, (String) target[0],
					(String[]) target[1], null, null, null);
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		}
		default:
			return null;
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Object[] target = target(uri);
		if (target == null) {
			Cursor cursor = empty(projection);
			watch(cursor, uri);
			return cursor;
		}
		return select(uri, "files", projection, (String) target[0], (String[]) target[1], selection, selectionArgs,
				sortOrder, null);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		int match = MATCHER.match(uri);
		if (match != IMAGES && match != VIDEOS && match != FILES) {
			return null;
		}
		ContentValues row = values != null ? new ContentValues(values) : new ContentValues();
		String volume = uri.getPathSegments().get(0);
		row.put("volume_name", volume);
		String path = row.getAsString("_data");
		String name = row.getAsString("_display_name");
		if (name == null && path != null) {
			name = new File(path).getName();
			row.put("_display_name", name);
		}
		if (row.get("title") == null && name != null) {
			int dot = name.lastIndexOf('.');
			row.put("title", dot > 0 ? name.substring(0, dot) : name);
		}
		if (row.get("mime_type") == null && name != null) {
			row.put("mime_type", mimeTypeOf(name, match));
		}
		if (match == IMAGES) {
			row.put("media_type", TYPE_IMAGE);
		} else if (match == VIDEOS) {
			row.put("media_type", TYPE_VIDEO);
		} else if (row.get("media_type") == null) {
			String mime = row.getAsString("mime_type");
			row.put("media_type", mime == null ? 0 : mime.startsWith("image/") ? TYPE_IMAGE
					: mime.startsWith("video/") ? TYPE_VIDEO : 0);
		}
		long nowSeconds = System.currentTimeMillis() / 1000L;
		if (row.get("date_added") == null) {
			row.put("date_added", nowSeconds);
		}
		if (row.get("date_modified") == null) {
			row.put("date_modified", nowSeconds);
		}
		if (path != null) {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null) {
				if (row.get("bucket_display_name") == null) {
					row.put("bucket_display_name", parent.getName());
				}
				if (row.get("bucket_id") == null) {
					row.put("bucket_id", String.valueOf(parent.getAbsolutePath().toLowerCase(Locale.ROOT).hashCode()));
				}
			}
			if (row.get("_size") == null && file.isFile()) {
				row.put("_size", file.length());
			}
		}
		long id = db().insertOrThrow("files", null, row);
		String kind = match == IMAGES ? "images/media" : match == VIDEOS ? "video/media" : "file";
		Uri inserted = Uri.parse("content://" + AUTHORITY + "/" + volume + "/" + kind + "/" + id);
		notifyChange(inserted);
		return inserted;
	}

	private static String mimeTypeOf(String name, int match) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		if (ext.equals("jpg") || ext.equals("jpeg")) {
			return "image/jpeg";
		}
		if (ext.equals("png") || ext.equals("gif") || ext.equals("webp") || ext.equals("bmp")) {
			return "image/" + ext;
		}
		if (ext.equals("mp4") || ext.equals("webm")) {
			return "video/" + ext;
		}
		if (ext.equals("3gp")) {
			return "video/3gpp";
		}
		if (ext.equals("mkv")) {
			return "video/x-matroska";
		}
		return match == IMAGES ? "image/*" : match == VIDEOS ? "video/*" : null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		Object[] target = target(uri);
		if (target == null) {
			return 0;
		}
		// Only the matching rows are removed here, and the files named in their _data stay on
		// disk, unlike Android's media provider, which deletes a media item's file along with its
		// row.
		return changed(uri, db().delete("files", where((String) target[0], selection), args((String[]) target[1], selectionArgs)));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		Object[] target = target(uri);
		if (target == null) {
			return 0;
		}
		return changed(uri, db().update("files", values, where((String) target[0], selection),
				args((String[]) target[1], selectionArgs)));
	}

	/** An item URI opens as the file named in its _data. */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		int match = MATCHER.match(uri);
		if (match != IMAGE && match != VIDEO && match != FILE) {
			throw new FileNotFoundException("No file for " + uri);
		}
		Object[] target = target(uri);
		String path = null;
		Cursor cursor = db().query("files", new String[] { "_data" }, (String) target[0], (String[]) target[1], null,
				null, null);
		try {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		} finally {
			cursor.close();
		}
		if (path == null) {
			throw new FileNotFoundException("No file for " + uri);
		}
		return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
	}
}

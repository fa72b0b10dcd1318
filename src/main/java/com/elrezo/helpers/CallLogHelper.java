package com.elrezo.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.elrezo.bean.CallLogDetailsBean;
import com.elrezo.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Moves call log entries between the phone's call log and CallLogDetailsBean: reads a number's
 * calls, writes a stored call back, and deletes a number's calls.
 */
public class CallLogHelper {

	/** Columns read into a CallLogDetailsBean. */
	private static final String[] CALL_PROJECTION = new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DATE,
			CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME,
			CallLog.Calls.CACHED_NUMBER_TYPE, CallLog.Calls.CACHED_NUMBER_LABEL, CallLog.Calls.IS_READ };

	/**
	 * Matches a number ending in the raw number, or one matching the pattern of its digits in
	 * order (AppUtils.formatToQuerySearchNumber), as SMSHelper matches addresses.
	 */
	private static final String NUMBER_SELECTION = CallLog.Calls.NUMBER + " LIKE ? OR " + CallLog.Calls.NUMBER
			+ " LIKE ?";

	public CallLogHelper(Context context) {

	}

	/**
	 * Writes one stored call back to the call log. The entry is not flagged new, so it raises no
	 * missed call notice. Returns the new row's URI, or null if the provider refused it.
	 */
	public static Uri addNumToCallLog(ContentResolver contentResolver, CallLogDetailsBean callLogDetailsBean) {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, callLogDetailsBean.getNumber());
		values.put(CallLog.Calls.DATE, callLogDetailsBean.getDate());
		values.put(CallLog.Calls.DURATION, callLogDetailsBean.getDuration());
		values.put(CallLog.Calls.TYPE, callLogDetailsBean.getType());
		values.put(CallLog.Calls.NEW, 0);
		values.put(CallLog.Calls.CACHED_NAME, callLogDetailsBean.getCahed_name());
		values.put(CallLog.Calls.CACHED_NUMBER_TYPE, callLogDetailsBean.getCahed_number_type());
		values.put(CallLog.Calls.CACHED_NUMBER_LABEL, callLogDetailsBean.getCahed_number_label());
		values.put(CallLog.Calls.IS_READ, callLogDetailsBean.getIs_read());
		return contentResolver.insert(CallLog.Calls.CONTENT_URI, values);
	}

	/**
	 * Deletes every call of the number (see NUMBER_SELECTION). Returns the number of rows deleted;
	 * 0 for a null number.
	 */
	public static int deleteNumFromCallLog(ContentResolver contentResolver, String number) {
		if (number == null) {
			return 0;
		}
		String formattedNumber = AppUtils.formatToQuerySearchNumber(AppUtils.removeExtraParameterFromNumber(number));
		return contentResolver.delete(CallLog.Calls.CONTENT_URI, NUMBER_SELECTION,
				new String[] { "%" + number, formattedNumber });
	}

	/**
	 * Reads every call of the number, newest first. Returns an empty list for a null number or on
	 * a query error; exceptions are printed, not thrown.
	 */
	public static List<CallLogDetailsBean> fetchCallLogOfParticularNumber(ContentResolver contentResolver,
			String number) {
		List<CallLogDetailsBean> callLogDetailsBeanList = new ArrayList<CallLogDetailsBean>();
		if (number == null) {
			return callLogDetailsBeanList;
		}
		Cursor cursor = null;
		try {
			String formattedNumber = AppUtils
					.formatToQuerySearchNumber(AppUtils.removeExtraParameterFromNumber(number));
			cursor = contentResolver.query(CallLog.Calls.CONTENT_URI, CALL_PROJECTION, NUMBER_SELECTION,
					new String[] { "%" + number, formattedNumber }, CallLog.Calls.DATE + " DESC");
			while (cursor != null && cursor.moveToNext()) {
				CallLogDetailsBean callLogDetailsBean = new CallLogDetailsBean();
				callLogDetailsBean.setNumber(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.NUMBER)));
				callLogDetailsBean.setDate(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DATE)));
				callLogDetailsBean.setDuration(cursor.getLong(cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION)));
				callLogDetailsBean.setType(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE)));
				callLogDetailsBean
						.setCahed_name(cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NAME)));
				callLogDetailsBean.setCahed_number_type(
						cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_TYPE)));
				callLogDetailsBean.setCahed_number_label(
						cursor.getString(cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_LABEL)));
				callLogDetailsBean.setIs_read(cursor.getInt(cursor.getColumnIndexOrThrow(CallLog.Calls.IS_READ)));
				// Both MIME types are the call log's constants, the same for every entry.
				callLogDetailsBean.setContent_item_type(CallLog.Calls.CONTENT_ITEM_TYPE);
				callLogDetailsBean.setContent_type(CallLog.Calls.CONTENT_TYPE);
				callLogDetailsBeanList.add(callLogDetailsBean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return callLogDetailsBeanList;
	}
}

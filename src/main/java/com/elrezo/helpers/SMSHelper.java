package com.elrezo.helpers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.elrezo.bean.ConversationBean;
import com.elrezo.bean.SMSBean;
import com.elrezo.util.AppUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SMSHelper {

	public SMSHelper(Context context)
	{
		
	}

	/**
	 * Writes every message back to the provider, then returns the thread id for the unformatted
	 * number. Returns "" if that number is null. An empty list still does the lookup.
	 */
	public static String insertSMSInInbox(Context context,ConversationBean conversationBean)
	{	
		Collection<SMSBean> smsBeanList=conversationBean.getSmsBeanList();
		for(SMSBean smsBean:smsBeanList)
		{
			   ContentValues values = new ContentValues();
			    values.put("address", smsBean.getNumber());
			    values.put("date", smsBean.getDate());
			    values.put("read", smsBean.getIsRead());
			    values.put("type", smsBean.getType());
			    values.put("body", smsBean.getBody());
			    values.put("locked", smsBean.getLocked());
			    // Each row is a separate insert. If one fails partway, the rows before it stay
			    // written.
			    context.getContentResolver().insert(Uri.parse("content://sms"), values);
		}
		return getThreadID(context,conversationBean.getUnFormatedNumber());
		
	}

	/**
	 * Same insert as above, in list order, without the thread lookup.
	 */
	public static void insertNewSMSInInbox(Context context, List<SMSBean> smsList) {
		for(SMSBean smsBean:smsList){
			ContentValues values = new ContentValues();
			values.put("address", smsBean.getNumber());
			values.put("date", smsBean.getDate());
			values.put("read", smsBean.getIsRead());
			values.put("type", smsBean.getType());
			values.put("body", smsBean.getBody());
			values.put("locked", smsBean.getLocked());
			context.getContentResolver().insert(Uri.parse("content://sms"), values);
		}
		
	}

	
	/**
	 * Returns an empty list for a null number or on any query error. Exceptions are printed, not
	 * thrown.
	 */
	public static List<SMSBean> readSMS(Context context,String number,ConversationBean conversationBean) {  
	    SMSBean smsBean;  
	    List<SMSBean> smsBeanList=new ArrayList<SMSBean>();  
	    Uri uriSms = Uri.parse("content://sms");  
	    ContentResolver contentResolver = context.getContentResolver(); 
	    
	    if(number!=null){
	    	Cursor cursorSms = null;
	    		try {
	    			String formattedNumber =AppUtils.formatToQuerySearchNumber(AppUtils.removeExtraParameterFromNumber(number));
	    			// Matches an address ending in the raw number, or one matching formattedNumber
	    			// as given, with no wildcard added.
	    			cursorSms = contentResolver.query(uriSms,  
	    					  new String[]{"_id", "address", "date", "thread_id", "body","read","type","locked"} ,  
	    					  " address LIKE ? OR address LIKE ? " ,  
	    					  new String[]{  
	    									"%" + number , formattedNumber  
				    				       } ,  
	    					  null);  
	    			for(int i = 0; i < cursorSms.getCount(); i++) {  
	    				cursorSms.moveToPosition(i);
	    				smsBean = new SMSBean();  
	    				smsBean.setThread_Id(cursorSms.getLong(cursorSms.getColumnIndexOrThrow("thread_id")));
	    				smsBean.setBody(cursorSms.getString(cursorSms.getColumnIndexOrThrow("body")));  
	    				smsBean.setDate(cursorSms.getLong(cursorSms.getColumnIndex("date")));
	    				smsBean.setType(cursorSms.getInt(cursorSms.getColumnIndex("type")));
	    				smsBean.setNumber(cursorSms.getString(cursorSms.getColumnIndexOrThrow("address")));  
	    				// Column 0 is _id, from the projection order.
	    				smsBean.setRowId(cursorSms.getLong(0));
	    				smsBean.setIsRead(cursorSms.getString(cursorSms.getColumnIndex("read")));
	    				smsBean.setLocked(cursorSms.getString(cursorSms.getColumnIndex("locked")));
	    				smsBean.setConversationBean(conversationBean);
	    				smsBeanList.add(smsBean);  
	    			}
	    			// The finally block closes the cursor on this return and on the error path.
	    			return smsBeanList;
	    		}catch(Exception e){
	    			e.printStackTrace();
	    		}
	    		finally{
	    			if(cursorSms!=null&&!cursorSms.isClosed())cursorSms.close();
	    		}
	    }
	    return smsBeanList;  
	 }
	
	/**
	 * Returns the thread_id of the first SMS whose address ends in the formatted number. Returns
	 * "" when there is no match, the number is null, or the query fails.
	 */
	public static String getThreadIDReadingSMS(Context context,String number)
	{
		String threadId="";
		Uri uriSms = Uri.parse("content://sms");
		Cursor cursorSms = null;
	    ContentResolver contentResolver = context.getContentResolver();
	    if(number!=null){
	    try{
		number = AppUtils.removeExtraParameterFromNumber(number);
		String formattedNumber = AppUtils.formatToQuerySearchNumber(number);
	    cursorSms = contentResolver.query(uriSms,  
	        new String[]{"thread_id"} ,  
	        " address LIKE ?" ,  
	        new String[]{"%" + formattedNumber} ,  
	        null);
	    if(cursorSms.moveToFirst())	threadId = cursorSms.getString(cursorSms.getColumnIndex("thread_id"));
	    }
	    catch(Exception e){
	    	e.printStackTrace();
	    }
	    finally{
	    	if(cursorSms!=null&&!cursorSms.isClosed())cursorSms.close();
	    }
	   }
	    return threadId;
	}
	
	/**
	 * Queries the mms-sms threadID endpoint with the number as the recipient. Returns "" for a
	 * null number or an empty result.
	 */
	public static String getThreadID(Context context, String phoneNumber) 
	{
        Cursor cursor = null;
        String threadId = "";
        if(phoneNumber==null)return threadId;
        ContentResolver cr = context.getContentResolver();
        final String THREAD_RECIPIENT_QUERY = "recipient";
        final String SMS_ID = BaseColumns._ID;
        Uri uri = Uri.withAppendedPath(Uri.parse("content://mms-sms/"),"threadID");
        uri = uri.buildUpon().appendQueryParameter(THREAD_RECIPIENT_QUERY,phoneNumber).build();
        cursor = cr.query(uri, new String[] { SMS_ID }, null, null, null);

        if (cursor != null) {
            try {
                if ((cursor.getCount() > 0)) {
                    cursor.moveToFirst();

                    for (int i = 0; i < cursor.getCount(); i++) {
                    	threadId = String.valueOf(cursor.getLong(0));
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return threadId;
    }
	
	 public static void deleteSMS(Context context,long thread_id) {  
	        Uri uri = Uri.parse("content://sms");  
	        	
	        // Removes every SMS in the thread.
	        String where = "thread_id = " + thread_id;  
	        context.getContentResolver().delete(uri, where, null);  
	    }
}

package com.elrezo.helpers;

import android.content.Context;
import android.net.Uri;

import com.elrezo.util.AppUtils;

public class SMSLogHelper {

	private Context mContext;
    
	public SMSLogHelper(Context context) {
		mContext = context;
	}

	/**
	 * Deletes log rows of type 300 matching either number form. Errors are printed and swallowed.
	 */
	public void deleteSMSLogs(String number){
		try{
			String uriString = "content://logs/historys";
			String formattedNumber = AppUtils.formatToQuerySearchNumber(AppUtils.removeExtraParameterFromNumber(number));
			mContext.getContentResolver().delete(Uri.parse(uriString), " logtype=300 and ( number like ? or number like ? )", new String[]{ formattedNumber ,"%" + number});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}

}

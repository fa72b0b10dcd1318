package com.elrezo.asynctask;

import android.content.Context;

import com.bgi.magiccode.R;
import com.elrezo.util.AppUtils;

/** Hides again the call logs that AddCallLogTask brought back. */
public class HideCallLogAsyncTask extends UpdateCallLogTask {

	public HideCallLogAsyncTask(Context context) {
		super(context);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		AppUtils.showToast(context, R.string.callLogs_hidden);
	}
}

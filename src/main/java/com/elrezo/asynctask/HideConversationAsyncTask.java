/*
 * Runs UpdateCallLogTask's conversation counterpart, then confirms with a toast that the messages
 * are hidden again.
 */
package com.elrezo.asynctask;

import android.content.Context;

import com.bgi.magiccode.R;
import com.elrezo.util.AppUtils;

/** Hides again the messages that AddConversationTask brought back. */
public class HideConversationAsyncTask extends UpdateConversationTask {
	private Context context;

	public HideConversationAsyncTask(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The parent's own post-execute step runs before the toast is shown.
		super.onPostExecute(result);
		AppUtils.showToast(context, R.string.messages_hidden);
	}
}

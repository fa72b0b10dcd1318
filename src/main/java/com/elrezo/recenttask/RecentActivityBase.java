package com.elrezo.recenttask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * One link of the chain that fills the recent tasks list: each activity starts its mNext, if
 * any, in a task of its own, and closes.
 */
public class RecentActivityBase extends Activity {

	protected Class<? extends Activity> mNext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (mNext != null) {
			startActivity(new Intent(this, mNext).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
		}
		finish();
	}
}

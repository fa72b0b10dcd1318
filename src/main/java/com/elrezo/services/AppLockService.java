package com.elrezo.services;

import android.content.Intent;

import com.elrezo.LockScreenAppActivity;
import com.elrezo.databasehelper.DatabaseHelper;

/**
 * Locks the hidden apps: while it runs, a hidden app coming to the front is covered by
 * LockScreenAppActivity until the app lock code lets it through.
 */
public class AppLockService extends FrontAppWatchService {

	/** Set by LockScreenAppActivity on the right code; let through until another app comes to the front. */
	public static String unlockedPackageName;

	private String frontPackageName = "";

	@Override
	protected void onFrontApp(String packageName) {
		// "" means no app came to the front lately: the one in front stays.
		if (packageName.isEmpty() || packageName.equals(frontPackageName)) {
			return;
		}
		frontPackageName = packageName;
		if (!packageName.equals(unlockedPackageName)) {
			unlockedPackageName = null;
			if (DatabaseHelper.getInstance(getApplicationContext()).isThisAppHidden(packageName)) {
				startActivity(new Intent(this, LockScreenAppActivity.class).putExtra("packageName", packageName)
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
	}
}

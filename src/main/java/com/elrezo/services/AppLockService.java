package com.elrezo.services;

import java.util.Timer;
import java.util.TimerTask;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elrezo.LockScreenAppActivity;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.util.RecentAppsHelper;

/**
 * Locks the hidden apps: while it runs, a hidden app coming to the front is covered by
 * LockScreenAppActivity until the app lock code lets it through.
 */
public class AppLockService extends Service {

	/** Set by LockScreenAppActivity on the right code; let through until another app comes to the front. */
	public static String unlockedPackageName;

	private Timer timer;
	private String frontPackageName = "";

	@Override
	public void onCreate() {
		super.onCreate();
		final RecentAppsHelper recentAppsHelper = new RecentAppsHelper(this);
		final DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// "" means no app came to the front lately: the one in front stays.
				String packageName = recentAppsHelper.getTopActivityPackageName();
				if (packageName.isEmpty() || packageName.equals(frontPackageName)) {
					return;
				}
				frontPackageName = packageName;
				if (!packageName.equals(unlockedPackageName)) {
					unlockedPackageName = null;
					if (databaseHelper.isThisAppHidden(packageName)) {
						startActivity(new Intent(AppLockService.this, LockScreenAppActivity.class)
								.putExtra("packageName", packageName).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}
			}
		}, 1000, 1000);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		timer.cancel();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

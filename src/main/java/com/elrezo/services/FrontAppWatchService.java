package com.elrezo.services;

import java.util.Timer;
import java.util.TimerTask;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.elrezo.util.RecentAppsHelper;

/**
 * While it runs, looks each second at the app in front and hands its package to onFrontApp; the
 * app lock and the uninstall guard are built on it.
 */
public abstract class FrontAppWatchService extends Service {

	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		final RecentAppsHelper recentAppsHelper = new RecentAppsHelper(this);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				onFrontApp(recentAppsHelper.getTopActivityPackageName());
			}
		}, 1000, 1000);
	}

	/** Runs on the timer's thread; "" means no app came to the front lately. */
	protected abstract void onFrontApp(String packageName);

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

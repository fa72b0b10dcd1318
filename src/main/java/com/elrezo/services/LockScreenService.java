package com.elrezo.services;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.elrezo.broadcastreceiver.AlarmBroadcast;
import com.elrezo.broadcastreceiver.LockScreenReceiver;

/**
 * Keeps LockScreenReceiver registered for screen off while it runs, so the lock comes up each
 * time the screen goes off. It starts AppLockService too.
 */
public class LockScreenService extends Service {

	private LockScreenReceiver lockScreenReceiver;

	@Override
	public void onCreate() {
		super.onCreate();
		lockScreenReceiver = new LockScreenReceiver();
		registerReceiver(lockScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		startService(new Intent(this, AppLockService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	/** When the app's task is swiped away, AlarmBroadcast brings the service back. */
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		sendBroadcast(new Intent(this, AlarmBroadcast.class));
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(lockScreenReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

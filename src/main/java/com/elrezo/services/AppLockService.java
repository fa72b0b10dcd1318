package com.elrezo.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Stopped with the other services when the passwords are reset; it does no work of its own. */
public class AppLockService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

package com.elrezo.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import com.elrezo.TransparentLockActivity;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;
import com.elrezo.util.VersionUtils;

public class LockScreenReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, final Intent intent) {

		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			MySharedPrefrences mySharedPrefrences = MySharedPrefrences.getInstance(context);
			boolean appEnabledState = mySharedPrefrences.isAppEnabled();
			if (appEnabledState) {
				// The screen-off flag is saved before the overlay check, so it is recorded even
				// when nothing is shown.
				MySharedPrefrences.getInstance(context).setIsActionScreenOff(true);
				boolean startLockActivity = true;
				// From Marshmallow on, the lock activity is not started without the
				// draw-over-other-apps permission.
				if (VersionUtils.hasMarshmallow() && !Settings.canDrawOverlays(context)) {
					startLockActivity = false;
				}
				if (startLockActivity) {
					// start lock screen activity
					String lockPasswordStyle = mySharedPrefrences.getLockPasswordStyle();
					// Starts only if a lock style is set, a "pin" style has a non-empty master
					// password, and a "pattern" style a non-empty master pattern; any other style
					// only needs to be non-empty.
					if (!lockPasswordStyle.isEmpty() && (!lockPasswordStyle.equals("pin") || !mySharedPrefrences.getMasterPassword().isEmpty()) && (!lockPasswordStyle.equals("pattern") || mySharedPrefrences.getMasterPattern().length != 0)) {
						Context appContext = AppUtils.getAppContextFrom(context);
						// Finishing any open lock activity synchronously first leaves only one;
						// NEW_TASK is needed to start it from a receiver context.
						LocalBroadcastManager.getInstance(appContext).sendBroadcastSync(new Intent("com.elrezo.intent.action.FINISH_LOCK_ACTIVITY"));
						Intent i = new Intent(appContext, TransparentLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						appContext.startActivity(i);
					}
				}
			}
		}
	}

}

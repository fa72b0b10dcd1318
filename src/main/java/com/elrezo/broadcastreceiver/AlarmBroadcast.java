package com.elrezo.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AlarmBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {

        LocalBroadcastManager.getInstance(AppUtils.getAppContextFrom(context)).sendBroadcastSync(new Intent("com.elrezo.intent.action.FINISH_LOCK_ACTIVITY"));
        context.stopService(new Intent(context, LockScreenService.class));
        // The enabled check runs when the timer fires, 50 s (50000 ms) later, so disabling the app
        // in between stops the restart. Each broadcast creates its own Timer thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (MySharedPrefrences.getInstance(context).isAppEnabled()) {
                    Intent lockScreenServiceIntent = new Intent(context, LockScreenService.class);
                    context.startService(lockScreenServiceIntent);
                }
            }
        }, 50000L);
    }
}

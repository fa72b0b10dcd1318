package com.elrezo.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.IBinder;

import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;
import com.elrezo.util.RecentAppsHelper;

/**
 * Guards the app against being uninstalled by the guest: while it runs, the system screen that
 * uninstalls this app is sent back to the home screen whenever it comes to the front for a guest.
 */
public class RistrictUninstalationService extends Service {

	private Timer timer;

	@Override
	public void onCreate() {
		super.onCreate();
		final List<String> uninstallerPackages = new ArrayList<String>();
		Intent deleteIntent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName()));
		for (ResolveInfo info : getPackageManager().queryIntentActivities(deleteIntent, 0)) {
			uninstallerPackages.add(info.activityInfo.packageName);
		}
		final RecentAppsHelper recentAppsHelper = new RecentAppsHelper(this);
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (MySharedPrefrences.getInstance(getApplicationContext()).getUserType() == AppConstant.GUEST
						&& uninstallerPackages.contains(recentAppsHelper.getTopActivityPackageName())) {
					startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
							.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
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

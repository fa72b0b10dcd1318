package com.elrezo.services;

import java.util.ArrayList;
import java.util.List;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;

/**
 * Guards the app against being uninstalled by the guest: while it runs, the system screen that
 * uninstalls this app is sent back to the home screen whenever it comes to the front for a guest.
 */
public class RistrictUninstalationService extends FrontAppWatchService {

	private final List<String> uninstallerPackages = new ArrayList<String>();

	@Override
	public void onCreate() {
		Intent deleteIntent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName()));
		for (ResolveInfo info : getPackageManager().queryIntentActivities(deleteIntent, 0)) {
			uninstallerPackages.add(info.activityInfo.packageName);
		}
		super.onCreate();
	}

	@Override
	protected void onFrontApp(String packageName) {
		if (MySharedPrefrences.getInstance(getApplicationContext()).getUserType() == AppConstant.GUEST
				&& uninstallerPackages.contains(packageName)) {
			startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}
}

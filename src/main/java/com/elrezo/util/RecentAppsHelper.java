/*
 * Reports the package currently in the foreground, choosing one of three strategies by platform
 * level. From Marshmallow on, it scans the usage events of the last 10 seconds for the latest move
 * to the foreground. On Lollipop it picks the package whose usage stats have the newest last-used
 * timestamp in that window. Below Lollipop it reads the top activity of the single newest running
 * task. The managers are fetched once in the constructor and reused on every call.
 */
package com.elrezo.util;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RecentAppsHelper {

	private final ActivityManager activityManager;
	/**
	 * The field is held as Object and cast only inside the API-gated methods, so its declared type
	 * never names UsageStatsManager.
	 */
	private final Object usageStatsManager; 

	public RecentAppsHelper(Context context) {
		context = AppUtils.getAppContextFrom(context);
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		usageStatsManager = context.getSystemService("usagestats");
	}

	public String getTopActivityPackageName() {
		if(VersionUtils.hasLollipop()) {
			return _getTopActivityPackageName();
		} else {
			return _getTopActivityPackageNameCompat();
		}
	}
	
	// Latest package moved to the foreground within the last 10 seconds
	@TargetApi(Build.VERSION_CODES.M)
	private String _getTopActivityPackageNameM() {
		UsageStatsManager mUsageStatsManager = ((UsageStatsManager)usageStatsManager);
		final long timeNow = System.currentTimeMillis();
		// The window spans the last 10 seconds, because 10000 ms before now equals 10 s.
		final long timeBefore = timeNow - 10000;
		UsageEvents uEvents = mUsageStatsManager.queryEvents(timeBefore, timeNow);
		ArrayList<UsageEvents.Event> events = new ArrayList<UsageEvents.Event>();
		while (uEvents.hasNextEvent()) {
			UsageEvents.Event event = new UsageEvents.Event();
	        uEvents.getNextEvent(event);
	        events.add(event);
		}
		 if (events.size() > 0) {
			 // Walking backwards returns the newest match. For events [A foreground, B foreground,
			 // B background], the walk skips the last event and returns B.
			 for(int i = events.size() - 1; i >= 0; i--) {
				 UsageEvents.Event event = events.get(i);
				 if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
			          return event.getPackageName();
			     }
			 }
		 }
		 // The result is empty when no foreground move happened in the window.
		 return "";
	}

	@SuppressWarnings("ResourceType")
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private String _getTopActivityPackageName() {
		String topActivityName = "";
		if(VersionUtils.hasMarshmallow()) {
			topActivityName = _getTopActivityPackageNameM();
		} else {
			final long timeInMillis = System.currentTimeMillis();
			UsageStatsManager mUsageStatsManager = ((UsageStatsManager)usageStatsManager);
			List<UsageStats> uStats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_BEST, timeInMillis - 10000, timeInMillis);
			if(uStats != null && !uStats.isEmpty()) {
				TreeMap<Long, String> mySortedMap = new TreeMap<Long, String>();
				for(UsageStats usageStats : uStats) {
					// Entries are keyed by last-used time, so lastEntry gives the newest package.
					// For stats X at 500 and Y at 900, it yields Y. If two packages share a
					// timestamp, the later one in the list overwrites the earlier.
					mySortedMap.put(usageStats.getLastTimeStamp(), usageStats.getPackageName());
				}
				topActivityName = mySortedMap.lastEntry().getValue();
				uStats.clear();
				mySortedMap.clear();
			}
		}

		return topActivityName;
	}

	private String _getTopActivityPackageNameCompat() {
		// Only the most recent task is requested, and its top activity's package is taken as the
		// foreground app.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		String topActivityName = tasks.get(0).topActivity.getPackageName();
		tasks.clear();
		return topActivityName;
	}

}

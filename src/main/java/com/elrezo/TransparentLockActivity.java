/*
 * Shows a full-screen PIN or pattern lock as an overlay window on top of a transparent activity,
 * and keeps that overlay in place until another component marks the user as logged in or asks the
 * activity to finish. Other components in the same process control it through local broadcasts
 * that add or remove the overlay, finish the activity, or start and stop a foreground-app watch
 * used while an emergency call is placed. During that watch, a background thread polls the top
 * package every half second, while a call-state listener and a four-second timer decide whether
 * the call went off-hook. After adding the overlay or being paused, the activity relaunches itself
 * so it stays in front while locked.
 */
package com.elrezo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;
import com.elrezo.util.RecentAppsHelper;
import com.elrezo.util.VersionUtils;
import com.elrezo.views.LockPatternViewCustom;
import com.elrezo.views.LockScreenView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TransparentLockActivity extends Activity {

    /**
     * Actions handled by LockViewStateActionReceiver. They are delivered through
     * LocalBroadcastManager, so only senders in this process reach the receiver.
     */
    public static final String ACTION_ADD_LOCK_VIEW = "com.elrezo.intent.action.ADD_LOCK_VIEW";
    public static final String ACTION_REMOVE_LOCK_VIEW = "com.elrezo.intent.action.REMOVE_LOCK_VIEW";
    public static final String ACTION_FINISH_LOCK_ACTIVITY = "com.elrezo.intent.action.FINISH_LOCK_ACTIVITY";
    public static final String ACTION_START_FOREGROUND_APP_CHECK = "com.elrezo.intent.action.START_FOREGROUND_APP_CHECK";
    public static final String ACTION_STOP_FOREGROUND_APP_CHECK = "com.elrezo.intent.action.STOP_FOREGROUND_APP_CHECK";

    private static final String TAG = TransparentLockActivity.class.getName();

    /**
     * The first onPause after creation is ignored, so the relaunch logic in onPause only reacts to
     * later pauses.
     */
    private boolean skipInitialPause = true;

    /**
     * Set one second after a remove request. The next onResume then re-adds the overlay and clears
     * the flag.
     */
    private volatile boolean addLockOnResume;

    private Handler uiHandler;

    private PhoneStateListenerExt phoneStateListener;

    private LockViewStateActionReceiver lockViewStateReceiver;

    /**
     * Keeps the polling thread's loop running. It is volatile because that thread reads it while
     * the UI thread clears it in addLockView, in onDestroy or on a stop broadcast.
     */
    private volatile boolean doForegroundAppCheck;

    /**
     * Set when the phone goes off-hook during the watch. If it is still false when
     * emergencyCallCheckRunnable fires, the overlay is restored.
     */
    private volatile boolean isOffhookStateCaught;

    /**
     * Built once in init, with dialer packages removed. For example, launchable [a, d, b] minus
     * dialers [d] leaves [a, b], so a dialer on top never counts as an app to lock over.
     */
    private ArrayList<String> launchableApps;
    private ArrayList<String> dialerPackages;

    /**
     * True while a lock view is attached to windowManager. It keeps addLockView from adding a
     * second view and tells removeLockView there is a view to detach.
     */
    private boolean isLockViewAdded;

    private LockScreenView lockScreenView;
    private LockPatternViewCustom lockPatternViewCustom;
    private MySharedPrefrences mySharedPrefrences;
    private WindowManager windowManager;
    private RecentAppsHelper recentAppsHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content is an empty, transparent, non-focusable placeholder; the visible lock UI is
        // the separate window added in addLockView.
        setContentView(getContentView());
        init();
    }

    private void init() {
        getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);

        AppUtils.hideNavigationBar(getWindow().getDecorView());

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        getWindow().setAttributes(attributes);

        // These flags let this activity appear above the system keyguard and dismiss it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        windowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mySharedPrefrences = MySharedPrefrences.getInstance(getApplicationContext());

        launchableApps = getLaunchableAppsPackages();
        dialerPackages = getDialerPackageNames();

        // The subtraction happens only when both lists exist.
        if (launchableApps != null && dialerPackages != null) {
            launchableApps.removeAll(dialerPackages);
        }

        recentAppsHelper = new RecentAppsHelper(getApplicationContext());

        uiHandler = new Handler(getApplicationContext().getMainLooper());

        lockViewStateReceiver = new LockViewStateActionReceiver();

        IntentFilter filter = new IntentFilter(ACTION_FINISH_LOCK_ACTIVITY);
        filter.addAction(ACTION_ADD_LOCK_VIEW);
        filter.addAction(ACTION_REMOVE_LOCK_VIEW);
        filter.addAction(ACTION_START_FOREGROUND_APP_CHECK);
        filter.addAction(ACTION_STOP_FOREGROUND_APP_CHECK);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);

        // The receiver stays registered for the activity's lifetime and is unregistered in
        // onDestroy.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(lockViewStateReceiver, filter);

        // The overlay is shown as soon as the activity is created.
        addLockView();
    }

    private View getContentView() {
        View v = new View(this);
        v.setClickable(false);
        v.setFocusable(false);
        v.setFocusableInTouchMode(false);
        v.setBackgroundColor(Color.TRANSPARENT);
        return v;
    }

    private ArrayList<String> getLaunchableAppsPackages() {
        // GET_ACTIVITIES fills pkg.activities. A package counts as launchable when it declares at
        // least one activity, whether or not it has a launcher entry.
        List<PackageInfo> packs = getApplicationContext().getPackageManager().getInstalledPackages(PackageManager.GET_ACTIVITIES);
        ArrayList<String> launchableInstalledApps = new ArrayList<String>();

        for (PackageInfo pkg : packs) {
            if (pkg.activities != null && pkg.activities.length > 0) {
                launchableInstalledApps.add(pkg.packageName);
            }
        }

        // This app's own package is dropped, so the polling loop takes no action while one of its
        // own screens is on top.
        launchableInstalledApps.remove(getPackageName());
        return launchableInstalledApps;
    }

    /**
     * Collects system packages that answer ACTION_CALL or ACTION_DIAL for a tel: URI, plus, on
     * Marshmallow and later, packages with an InCallService. A package matching several queries is
     * added more than once, which only repeats entries for the contains checks.
     */
    private ArrayList<String> getDialerPackageNames() {
        ArrayList<String> dialerPackages = new ArrayList();
        PackageManager pm = getApplicationContext().getPackageManager();

        // check the action for call available packages
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:911"));
        List<ResolveInfo> list = pm.queryIntentActivities(callIntent, 0);

        if (list != null && !list.isEmpty()) {
            for (ResolveInfo info : list) {
                if (info.activityInfo != null && AppUtils.isSystemPackage(getApplicationContext(), info.activityInfo.packageName)) {
                    dialerPackages.add(info.activityInfo.packageName);
                }
            }
        }

        // check the action for dial available packages
        callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:911"));
        list = pm.queryIntentActivities(callIntent, 0);
        if (list != null && !list.isEmpty()) {
            for (ResolveInfo info : list) {
                if (info.activityInfo != null && AppUtils.isSystemPackage(getApplicationContext(), info.activityInfo.packageName)) {
                    dialerPackages.add(info.activityInfo.packageName);
                }
            }
        }

        // Unlike the two activity queries above, InCallService packages are added without the
        // isSystemPackage filter.
        if (VersionUtils.hasMarshmallow()) {
            final Intent inCallIntent = new Intent("android.telecom.InCallService");
            final List<ResolveInfo> inCallApps = pm.queryIntentServices(inCallIntent, PackageManager.GET_INTENT_FILTERS);

            if (inCallApps != null && inCallApps.size() > 0) {
                for (final ResolveInfo resolveInfo : inCallApps) {
                    if (resolveInfo != null && resolveInfo.serviceInfo != null) {
                        dialerPackages.add(resolveInfo.serviceInfo.packageName);
                    }
                }
            }
        }
        return dialerPackages;
    }

    private void startCheckingForegroundApp() {
        new Thread(TransparentLockActivity.class.getName()){
            @Override
            public void run() {
                try {
                    // The first poll comes two seconds after the watch starts;
                    // onEmergencyCallClick starts the watch after launching the call activity.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                }
                // The loop notices a cleared flag only at its next check, up to 500 ms later.
                // Because addLockView clears the flag, the first launchable non-dialer app on top
                // ends the watch.
                while (doForegroundAppCheck) {
                    String topPackage = recentAppsHelper.getTopActivityPackageName();

                    AppUtils.printLog(TAG, "Top package = " + topPackage, null, Log.INFO);

                    if (!TextUtils.isEmpty(topPackage)) {
                        // View changes are posted to the UI thread because the overlay was added
                        // there. A dialer on top removes the lock, and a launchable app puts it
                        // back.
                        if (dialerPackages.contains(topPackage)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    removeLockView();
                                }
                            });
                        } else if (launchableApps.contains(topPackage)) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    addLockView();
                                }
                            });
                        }
                    }
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                    }
                }
                AppUtils.printLog(TAG, "Exiting " + getName() + " Thread", null, Log.INFO);
            }
        }.start();
    }

    /**
     * Only one listener is ever registered; repeated calls while one exists do nothing.
     */
    private void registerPhoneStateListener() {
        if (phoneStateListener == null) {
            phoneStateListener = new PhoneStateListenerExt();
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    private void unregisterPhoneStateListener() {
        if (phoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // LISTEN_NONE stops the callbacks, and clearing the field lets
            // registerPhoneStateListener create a fresh listener later.
            tm.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            phoneStateListener = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppUtils.printLog(TAG, "Activity Resumed, is lock added = " + isLockViewAdded, null, Log.INFO);
        // Restores an overlay that a remove request took down, once the activity comes back to the
        // front.
        if (addLockOnResume) {
            addLockView();
            addLockOnResume = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.printLog(TAG, "Activity paused, is lock added = " + isLockViewAdded, null, Log.INFO);
        if (skipInitialPause) {
            skipInitialPause = false;
        } else {
            // While the watch runs, pauses are expected because the dialer is in front. Otherwise,
            // a pause with the overlay shown, no logged-in user and no pending finish relaunches
            // this activity in a new task.
            if (!doForegroundAppCheck) {
                if (isLockViewAdded && !mySharedPrefrences.isUserLogged() && !isFinishing()) {
                    getApplicationContext().startActivity(new Intent(getApplicationContext(), TransparentLockActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        AppUtils.printLog(TAG, "onWindowFocusChange() : has focus = " + hasFocus, null, Log.INFO);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AppUtils.printLog(TAG, "Activity stopped, is lock added = " + isLockViewAdded, null, Log.INFO);
    }

    /**
     * The empty override means Back never finishes this activity.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown detaches the overlay, stops the receiver, ends the polling loop, drops the call
        // listener and cancels the emergency timer.
        removeLockView();
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(lockViewStateReceiver);
        lockViewStateReceiver = null;
        doForegroundAppCheck = false;
        unregisterPhoneStateListener();
        uiHandler.removeCallbacks(emergencyCallCheckRunnable);
    }

    /**
     * Does nothing if a view is already attached. A style that is non-empty and not "pin" selects
     * the pattern view; an empty style falls back to the PIN view. Adding the view also marks the
     * user as not logged in, which arms the relaunch check in onPause.
     */
    private void addLockView() {
        if (!isLockViewAdded) {
            if (!mySharedPrefrences.getLockPasswordStyle().isEmpty() && !mySharedPrefrences.getLockPasswordStyle().equals("pin")) {
                lockPatternViewCustom = new LockPatternViewCustom(getApplicationContext());
            } else {
                lockScreenView = new LockScreenView(getApplicationContext());
            }

            mySharedPrefrences.setUserLogged(false);

            // The lock is a full-screen TYPE_PHONE window with a translucent pixel format, held in
            // portrait with the soft keyboard hidden.
            WindowManager.LayoutParams mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_PHONE,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                            | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                            | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, PixelFormat.TRANSLUCENT);

            mParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            mParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;

            View v;

            // This repeats the style test above so the view is taken from whichever object was
            // just created.
            if (!mySharedPrefrences.getLockPasswordStyle().isEmpty() && !mySharedPrefrences.getLockPasswordStyle().equals("pin")) {
                v = lockPatternViewCustom.getLockPatternView("invisiblelock.compare_pattern");
            } else {
                v = lockScreenView.getLockScreenView();
            }
            AppUtils.hideNavigationBar(v);
            ImageView mImageView = (ImageView) v.findViewById(R.id.privacy_lock_logo_image_view);
            // Premium users get a transparent background with the logo hidden; everyone else gets
            // a black background.
            if (mySharedPrefrences.isPremiumUpgrade()) {
                v.setBackgroundColor(Color.TRANSPARENT);
                mImageView.setVisibility(View.INVISIBLE);
            } else {
                v.setBackgroundColor(Color.BLACK);
            }

            windowManager.addView(v, mParams);
            AppUtils.printLog(TAG, "LockView added to WindowManager", null, Log.INFO);
            isLockViewAdded = true;

            // Removing any pending relaunch first means at most one is queued. The activity is
            // started again one second after the overlay appears.
            uiHandler.removeCallbacks(restartRunnable);
            uiHandler.postDelayed(restartRunnable, 1000);
            // Showing the overlay ends any emergency-call watch: polling stops, the call listener
            // is dropped and the timer is cancelled.
            doForegroundAppCheck = false;
            unregisterPhoneStateListener();
            uiHandler.removeCallbacks(emergencyCallCheckRunnable);
        }
    }

    /**
     * Starts this activity with FLAG_ACTIVITY_NEW_TASK from the application context, bringing it
     * back to the front.
     */
    private Runnable restartRunnable = new Runnable() {
        @Override
        public void run() {
            getApplicationContext().startActivity(new Intent(getApplicationContext(), TransparentLockActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    };

    /**
     * Fires four seconds after a watch starts. If no off-hook state was seen by then, the overlay
     * returns.
     */
    private Runnable emergencyCallCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isOffhookStateCaught) {
                addLockView();
            }
        }
    };

    /**
     * The view to detach is chosen by the same style test as in addLockView. The view field is
     * cleared whether or not removeView throws, but isLockViewAdded is reset only after a
     * successful removal.
     */
    private void removeLockView() {
        if (isLockViewAdded && windowManager != null) {
            if (!mySharedPrefrences.getLockPasswordStyle().isEmpty() && !mySharedPrefrences.getLockPasswordStyle().equals("pin")) {
                if (lockPatternViewCustom != null) {
                    try {
                        windowManager.removeView(lockPatternViewCustom.removeView());
                        isLockViewAdded = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lockPatternViewCustom = null;
                }
            } else {
                if (lockScreenView != null) {
                    try {
                        windowManager.removeView(lockScreenView.getView());
                        isLockViewAdded = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    lockScreenView = null;
                }
            }

        }
    }

    /**
     * Without a ready SIM, this only shows a toast. Otherwise, sendBroadcastSync delivers the
     * remove request before returning, so the overlay is gone before the call activity starts. The
     * watch broadcast follows the launch, so polling and the four-second timer start after the
     * call begins.
     */
    @SuppressLint("InflateParams")
    public static void onEmergencyCallClick(Context context) {
        if (!AppUtils.isSimReady(context)) {
            Toast.makeText(context, "Sim not available", Toast.LENGTH_SHORT).show();
        } else {
            context = AppUtils.getAppContextFrom(context);
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(context);

            broadcastManager.sendBroadcastSync(new Intent(ACTION_REMOVE_LOCK_VIEW));

            MySharedPrefrences.getInstance(context).setLockWindowOnPhoneIdle(true);

            final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:911"));

            // If no system package handles the call, the component is null and the intent is
            // resolved normally.
            callIntent.setComponent(getSupportedSystemActivity(context, callIntent));
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);

            broadcastManager.sendBroadcastSync(new Intent(ACTION_START_FOREGROUND_APP_CHECK));
        }
    }

    /**
     * Returns the first system-package activity in the order queryIntentActivities lists them, or
     * null when none matches.
     */
    private static ComponentName getSupportedSystemActivity(Context context, Intent intent) {
        ComponentName name = null;

        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        for (Iterator<ResolveInfo> iterator = list.iterator(); iterator != null && iterator.hasNext(); ) {
            ResolveInfo info = iterator.next();

            if (info != null && info.activityInfo != null && AppUtils.isSystemPackage(context, info.activityInfo.packageName)) {
                name = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                break;
            }
        }

        return name;
    }

    /**
     * On ringing, this only stops listening. On off-hook, it records the state, cancels the
     * four-second restore and stops listening; idle is ignored.
     */
    private class PhoneStateListenerExt extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    unregisterPhoneStateListener();
                    break;

                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isOffhookStateCaught = true;
                    uiHandler.removeCallbacks(emergencyCallCheckRunnable);

                    unregisterPhoneStateListener();

                    break;
            }
        }

    }

    private class LockViewStateActionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_ADD_LOCK_VIEW)) {
                addLockView();
            } else if (intent.getAction().equals(ACTION_REMOVE_LOCK_VIEW)) {
                removeLockView();
                // One second after removal, addLockOnResume is set, so this activity's next resume
                // puts the overlay back.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        addLockOnResume = true;
                    }
                }, 1000);
            } else if (intent.getAction().equals(ACTION_FINISH_LOCK_ACTIVITY)) {
                // The pending relaunch is cancelled before finishing, so restartRunnable does not
                // bring the activity back.
                uiHandler.removeCallbacks(restartRunnable);
                finish();
            } else if (intent.getAction().equals(ACTION_START_FOREGROUND_APP_CHECK)) {
                // The flag is set before the thread starts so its loop runs. The off-hook marker
                // is reset and the four-second restore is rescheduled for this attempt.
                doForegroundAppCheck = true;
                isOffhookStateCaught = false;
                startCheckingForegroundApp();
                registerPhoneStateListener();
                uiHandler.removeCallbacks(emergencyCallCheckRunnable);
                uiHandler.postDelayed(emergencyCallCheckRunnable, 4000);
            } else if (intent.getAction().equals(ACTION_STOP_FOREGROUND_APP_CHECK)) {
                doForegroundAppCheck = false;
            } else if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // When an in-process component sends ACTION_CLOSE_SYSTEM_DIALOGS, the overlay is
                // added if it is not already attached.
                addLockView();
            }
        }

    }

}

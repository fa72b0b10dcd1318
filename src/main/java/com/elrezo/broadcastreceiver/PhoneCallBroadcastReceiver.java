package com.elrezo.broadcastreceiver;

import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.elrezo.RequestPermissionsActivity;
import com.elrezo.SplashActivity;
import com.elrezo.TransparentLockActivity;
import com.elrezo.bean.CallLogDetailsBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.CallLogHelper;
import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;
import com.elrezo.util.VersionUtils;

import java.lang.reflect.Method;

/**
 * Handles outgoing-call and phone-state broadcasts. Fields are refreshed on each receive and read
 * later by listeners and delayed runnables.
 */
public class PhoneCallBroadcastReceiver extends BroadcastReceiver{
	private CallLogHelper callLogHelper;
	private ITelephony telephonyService;
	private TelephonyManager telephonyManager;
	private MySharedPrefrences mySharedPrefrences;
	private DatabaseHelper databaseHelper;
	private boolean insideOutgoingCallFlag = true;	

	@Override
	public void onReceive(final Context context, final Intent intent) {
		databaseHelper = DatabaseHelper.getInstance(context);
		mySharedPrefrences = MySharedPrefrences.getInstance(context);
		initTelephonyService(context);
		if(intent.getAction().equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL)){
			if (intent.getExtras() != null) {
				String phoneNubmer = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
				String dialerCode = mySharedPrefrences.getDialerCode();
				// if previous password is empty initialize it with default
				// passcode
				if (dialerCode.isEmpty()) {
					dialerCode = mySharedPrefrences.getDefaultDialerCode();
				}
				int userType = mySharedPrefrences.getUserType();
				// The typed number is compared as received, before extra parameters are stripped,
				// and only for user type 1.
				if (phoneNubmer.equals(dialerCode) && userType == AppConstant.MASTER) {
					// launch application
					launchApplication(context);
					// launch it again after some delay
					new Handler(AppUtils.getAppContextFrom(context).getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							launchApplication(context);
						}
					}, 500);
					// cancel the call
					setResultData(null);
					mySharedPrefrences.setIsDialerCodeCall(true);
				} else {
					// The stripped number is stored so the state listener can compare it with the
					// dialer codes.
					phoneNubmer = AppUtils.removeExtraParameterFromNumber(phoneNubmer);
					mySharedPrefrences.setOutGoingPhoneNumber(phoneNubmer);
					// add listener to telephony manager to catch outgoing call state
					telephonyManager.listen(new PhoneStateListener() {
						private boolean isOffhookCaught;

						@Override
						public void onCallStateChanged(int state, String incomingNumber) {
							super.onCallStateChanged(state, incomingNumber);
							switch (state) {
							case TelephonyManager.CALL_STATE_OFFHOOK:
								isOffhookCaught = true;
								context.stopService(new Intent(context, LockScreenService.class));
								insideOutgoingCallFlag = false;
								// Before the app has been launched, calling the default dialer
								// code ends the call, opens the app and clears all stored
								// passwords, patterns and codes.
								if (!mySharedPrefrences.getIsAppLaunched()) {
									if (mySharedPrefrences.getOutGoingPhoneNumber() != null && mySharedPrefrences.getOutGoingPhoneNumber().equalsIgnoreCase(mySharedPrefrences.getDefaultDialerCode())) {
										callDisconnect(context, mySharedPrefrences.getDefaultDialerCode());
										if (!mySharedPrefrences.isInvisibleHomeActivityOpen()) {
											launchApplication(context);
										}
										clearAllPasswords();
									}
								} else {
									if ((mySharedPrefrences.getUserType() == AppConstant.MASTER) && (mySharedPrefrences.getOutGoingPhoneNumber() != null) && (mySharedPrefrences.getOutGoingPhoneNumber().equalsIgnoreCase(mySharedPrefrences.getDialerCode()))) {
										callDisconnect(context, mySharedPrefrences.getDialerCode());
										if (!mySharedPrefrences.isInvisibleHomeActivityOpen()) {
											launchApplication(context);
										}
									}
								}
								break;
							case TelephonyManager.CALL_STATE_IDLE:
								if (isOffhookCaught) {
									telephonyManager.listen(this, PhoneStateListener.LISTEN_NONE);
								}
								// The flag is cleared on OFFHOOK, so the service restarts on IDLE
								// only after the call went off-hook. The stored number is then
								// reset.
								if (mySharedPrefrences.getIsAppLaunched() && !insideOutgoingCallFlag) {
									// start lock screen service
									context.startService(new Intent(context, LockScreenService.class));
									mySharedPrefrences.setOutGoingPhoneNumber(null);
								}
								// add lock window when locked state call ends
								if (isOffhookCaught && mySharedPrefrences.isLockWindowOnPhoneIdle()) {
									//stop foreground app check service
									LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppUtils.getAppContextFrom(context));
									localBroadcastManager.sendBroadcastSync(new Intent("com.elrezo.intent.action.STOP_FOREGROUND_APP_CHECK"));
									localBroadcastManager.sendBroadcastSync(new Intent("com.elrezo.intent.action.ADD_LOCK_VIEW"));									
									mySharedPrefrences.setLockWindowOnPhoneIdle(false);
								}
								break;
							}
						}
					}, PhoneStateListener.LISTEN_CALL_STATE);
				}
			}
		}else if (intent.getAction().equals("android.intent.action.PHONE_STATE")) {
			String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
			if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
				onCallStateIdle(context);
			} else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
				onCallStateOffhook(context);
			} else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
				String incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);				
				onCallStateRinging(context,incomingNumber);				
			}
		}
	}

	/**
	 * Called when the phone returns to idle state
	 *
	 * @param context
	 */
	private void onCallStateIdle(Context context) {
		// This flag gates the delayed blocked-call record in onCallStateRinging, so that record
		// needs an IDLE first.
		mySharedPrefrences.setCallBlockedFlag(true);
		if (mySharedPrefrences.getIsAppLaunched()) {
			// start lock service 
			context.startService(new Intent(context, LockScreenService.class));
			boolean userLogged = mySharedPrefrences.isUserLogged();
			boolean appEnabledState = mySharedPrefrences.isAppEnabled();
			// The lock activity opens only when no user is logged in, the app is enabled and, from
			// Marshmallow on, overlays are allowed.
			if (!userLogged && appEnabledState) {
				boolean startLockActivity = true;
				if (VersionUtils.hasMarshmallow() && !Settings.canDrawOverlays(context)) {
					startLockActivity = false;
				}
				if (startLockActivity) {
					Context appContext = AppUtils.getAppContextFrom(context);
					// start lock screen activity
					Intent i = new Intent(appContext, TransparentLockActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					appContext.startActivity(i);
				}
			}
		}
	}

	/**
	 * Called when call is just started
	 *
	 * @param context
	 */	
	private void onCallStateOffhook(Context context) {
		context.stopService(new Intent(context, LockScreenService.class));
	}


	/**
	 * Called when an incoming call is ringing
	 *
	 * @param context
	 * @param incomingNumber caller phone number
	 */
	private void onCallStateRinging(final Context context, final String incomingNumber) {
		// For user type 2 and a hidden number: the call is ended, the device is locked after 1 s
		// if the screen-off flag is set, and after 4 s the call is counted, recorded and removed
		// from the system log once.
		if (mySharedPrefrences.getUserType() == AppConstant.GUEST) {
			if (databaseHelper.checkPhoneNumber_for_callLog_is_Hidden_or_not(incomingNumber)) {
				callLogHelper = new CallLogHelper(context);
				try {
					// If the reflection lookup failed, telephonyService is null; the exception is
					// caught below and no runnable is posted.
					telephonyService.endCall();
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mySharedPrefrences.isActionScreenOff()) {
								DevicePolicyManager devicePolicyManager = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
								devicePolicyManager.lockNow();
							}
						}
					}, 1000);
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mySharedPrefrences.getCallBlockedFlag()) {
								// Clearing the flag first means a later runnable for the same IDLE
								// does not count the call again.
								mySharedPrefrences.setCallBlockedFlag(false);
								mySharedPrefrences.setCallBlockedCount(mySharedPrefrences.getCallBlockedCount() + 1);
								setBlockedCallLogDetails(incomingNumber);
								callLogHelper.deleteNumFromCallLog(context.getContentResolver(), incomingNumber);
							}
						}
					}, 4000);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				LocalBroadcastManager.getInstance(AppUtils.getAppContextFrom(context)).sendBroadcastSync(new Intent("com.elrezo.intent.action.FINISH_LOCK_ACTIVITY"));
				context.stopService(new Intent(context, LockScreenService.class));
			}
		} else {
			// Any other ringing call closes the lock activity and stops the lock service.
			LocalBroadcastManager.getInstance(AppUtils.getAppContextFrom(context)).sendBroadcastSync(new Intent("com.elrezo.intent.action.FINISH_LOCK_ACTIVITY"));
			context.stopService(new Intent(context, LockScreenService.class));
		}
	}

	private void launchApplication(Context context) {
		// Opens the splash screen only when every required permission is granted; otherwise the
		// permission request screen.
		Class<?> activityClass = RequestPermissionsActivity.isAllRequiredPermissionsGranted(context) ? SplashActivity.class : RequestPermissionsActivity.class;
		Intent intent = new Intent(context, activityClass);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

    /**
     * This method creates  the new {@link com.elrezo.bean.CallLogDetailsBean} of the call that is blocked and save it at hidden position.
     *
     * @param inComingNumber which is to be saved at in the hidden portion of the call log
     */
    private void setBlockedCallLogDetails(final String inComingNumber) {
        CallLogDetailsBean callListDetails = new CallLogDetailsBean();
        callListDetails.setDate(System.currentTimeMillis());
        callListDetails.setNumber(inComingNumber);
        callListDetails.setDuration(0L);
        callListDetails.setType(CallLog.Calls.MISSED_TYPE);
		databaseHelper.savecallListDetailBeanList(callListDetails, 1);
	}
	
    
    private void clearAllPasswords() {
		mySharedPrefrences.setDialerCode("");
		mySharedPrefrences.setMasterPassword("");
		mySharedPrefrences.setGuestPassword("");
		// Patterns are cleared to empty arrays, which the pattern check in LockScreenReceiver
		// treats as unset.
		mySharedPrefrences.setMasterPattern("".toCharArray());
		mySharedPrefrences.setGuestPattern("".toCharArray());
		mySharedPrefrences.setLockPasswordStyle("");
		mySharedPrefrences.setChooseLockPatternStyle("");
		mySharedPrefrences.setIsFirstPassCode(false);
	}
    
	/**
	 * Reads the hidden getITelephony method by reflection on the concrete TelephonyManager class.
	 * On any failure the service is null and false is returned.
	 */
	private boolean initTelephonyService(Context context) {
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class<?> cl = Class.forName(telephonyManager.getClass().getName());
			Method m = cl.getDeclaredMethod("getITelephony");
			m.setAccessible(true);
			telephonyService = (ITelephony) m.invoke(telephonyManager);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		telephonyService = null;
		return false;
	}

	/**
	 * Returns endCall's result, or false when no service is available or the call throws. The
	 * call-log deletion runs 4.5 s later, so it removes only entries present by then.
	 */
	private boolean callDisconnect(final Context context, final String phoneNumber) {
		boolean callEnded = false;
		if (telephonyService != null) {
			try {
				callEnded = telephonyService.endCall();
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						new CallLogHelper(context).deleteNumFromCallLog(context.getContentResolver(), phoneNumber);
					}
				}, 4500);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return callEnded;
	}

}

package com.elrezo.sharedprefrences;

import android.content.Context;
import android.content.SharedPreferences;

import com.elrezo.util.AppConstant;

/**
 * Every stored setting of the app, in the one preferences file AppConstant.INVISI_SHARED_PREFS.
 * Unset strings read as "" and unset patterns as an empty array.
 */
public class MySharedPrefrences {

	/** The access code that opens the app before setup has ended. */
	public static final String DEFAULT_DIALER_CODE = "1234";

	private static MySharedPrefrences instance;
	private final Context appContext;
	private final SharedPreferences preferences;

	private MySharedPrefrences(Context context) {
		appContext = context.getApplicationContext();
		preferences = context.getApplicationContext().getSharedPreferences(AppConstant.INVISI_SHARED_PREFS, Context.MODE_PRIVATE);
	}

	public static synchronized MySharedPrefrences getInstance(Context context) {
		if (instance == null || instance.appContext != context.getApplicationContext()) {
			instance = new MySharedPrefrences(context);
		}
		return instance;
	}

	private String getString(String key) {
		return preferences.getString(key, "");
	}

	private void putString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	private boolean getBoolean(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	private void putBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	private int getInt(String key) {
		return preferences.getInt(key, 0);
	}

	private void putInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public String getDefaultDialerCode() { return DEFAULT_DIALER_CODE; }

	public String getDialerCode() { return getString("dialerCode"); }
	public void setDialerCode(String dialerCode) { putString("dialerCode", dialerCode); }

	public String getAppLockCode() { return getString("appLockCode"); }
	public void setAppLockCode(String appLockCode) { putString("appLockCode", appLockCode); }

	public String getMasterPassword() { return getString("masterPassword"); }
	public void setMasterPassword(String password) { putString("masterPassword", password); }

	public String getGuestPassword() { return getString("guestPassword"); }
	public void setGuestPassword(String password) { putString("guestPassword", password); }

	public char[] getMasterPattern() { return getString("masterPattern").toCharArray(); }
	public void setMasterPattern(char[] pattern) { putString("masterPattern", new String(pattern)); }

	public char[] getGuestPattern() { return getString("guestPattern").toCharArray(); }
	public void setGuestPattern(char[] pattern) { putString("guestPattern", new String(pattern)); }

	public String getLockPasswordStyle() { return getString("lockPasswordStyle"); }
	public void setLockPasswordStyle(String style) { putString("lockPasswordStyle", style); }

	public String getChooseLockPatternStyle() { return getString("chooseLockPatternStyle"); }
	public void setChooseLockPatternStyle(String style) { putString("chooseLockPatternStyle", style); }

	public String getForgotPasswordSecurityQuestion() { return getString("securityQuestion"); }
	public void setForgotPasswordSecurityQuestion(String question) { putString("securityQuestion", question); }

	public String getForgotPasswordSecurityAnswer() { return getString("securityAnswer"); }
	public void setForgotPasswordSecurityAnswer(String answer) { putString("securityAnswer", answer); }

	/** The number of the outgoing call in progress, or null when none. */
	public String getOutGoingPhoneNumber() { return preferences.getString("outGoingPhoneNumber", null); }
	public void setOutGoingPhoneNumber(String number) { putString("outGoingPhoneNumber", number); }

	public int getUserType() { return getInt("userType"); }
	public void setUserType(int userType) { putInt("userType", userType); }

	public int getCallBlockedCount() { return getInt("callBlockedCount"); }
	public void setCallBlockedCount(int count) { putInt("callBlockedCount", count); }

	public int getSMSBlockedCount() { return getInt("smsBlockedCount"); }
	public void setSMSBlockedCount(int count) { putInt("smsBlockedCount", count); }

	public long getGuestUserLoginTime() { return preferences.getLong("guestUserLoginTime", -1); }
	public void setGuestUserLoginTime(long time) { preferences.edit().putLong("guestUserLoginTime", time).commit(); }

	public boolean getCallBlockedFlag() { return getBoolean("callBlockedFlag", false); }
	public void setCallBlockedFlag(boolean flag) { putBoolean("callBlockedFlag", flag); }

	public boolean getIsAppLaunched() { return getBoolean("isAppLaunched", false); }
	public void setIsAppLaunched(boolean launched) { putBoolean("isAppLaunched", launched); }

	public boolean isAppEnabled() { return getBoolean("appEnabled", true); }
	public void setAppEnabled(boolean enabled) { putBoolean("appEnabled", enabled); }

	public boolean isFirstPassCode() { return getBoolean("isFirstPassCode", false); }
	public void setIsFirstPassCode(boolean first) { putBoolean("isFirstPassCode", first); }

	public boolean isDefaultDialogShown() { return getBoolean("defaultDialogShown", false); }
	public void setDefaultDialogShown(boolean shown) { putBoolean("defaultDialogShown", shown); }

	public boolean isUserLogged() { return getBoolean("userLogged", false); }
	public void setUserLogged(boolean logged) { putBoolean("userLogged", logged); }

	public boolean isActionScreenOff() { return getBoolean("actionScreenOff", false); }
	public void setIsActionScreenOff(boolean screenOff) { putBoolean("actionScreenOff", screenOff); }

	public boolean isLockWindowOnPhoneIdle() { return getBoolean("lockWindowOnPhoneIdle", false); }
	public void setLockWindowOnPhoneIdle(boolean lock) { putBoolean("lockWindowOnPhoneIdle", lock); }

	public boolean isDialerCodeCall() { return getBoolean("dialerCodeCall", false); }
	public void setIsDialerCodeCall(boolean dialerCodeCall) { putBoolean("dialerCodeCall", dialerCodeCall); }

	public boolean isInvisibleHomeActivityOpen() { return getBoolean("homeActivityOpen", false); }
	public void setInvisibleHomeActivityOpen(boolean open) { putBoolean("homeActivityOpen", open); }

	public boolean isCallLogUnHide() { return getBoolean("callLogUnHide", false); }
	public void setIsCallLogUnHide(boolean unHide) { putBoolean("callLogUnHide", unHide); }

	public boolean isMessagesUnHide() { return getBoolean("messagesUnHide", false); }
	public void setIsMessagesUnHide(boolean unHide) { putBoolean("messagesUnHide", unHide); }

	public boolean isPhotosHiddenFromGallery() { return getBoolean("photosHiddenFromGallery", false); }
	public void setIsPhotosHiddenFromGallery(boolean hidden) { putBoolean("photosHiddenFromGallery", hidden); }

	public boolean isVideosHiddenFromGallery() { return getBoolean("videosHiddenFromGallery", false); }
	public void setIsVideosHiddenFromGallery(boolean hidden) { putBoolean("videosHiddenFromGallery", hidden); }

	public boolean isAllDataAdded() { return getBoolean("allDataAdded", false); }
	public void setIsAllDataAdded(boolean added) { putBoolean("allDataAdded", added); }

	public boolean isEnlargeActivityOpen() { return getBoolean("enlargeActivityOpen", false); }
	public void setIsEnlargeActivityOpen(boolean open) { putBoolean("enlargeActivityOpen", open); }

	public boolean isCallLogObserverChangeMannually() { return getBoolean("callLogObserverChange", false); }
	public void setIsCallLogObserverChangeMannually(boolean manual) { putBoolean("callLogObserverChange", manual); }

	public boolean isSMSObserverChangeMannually() { return getBoolean("smsObserverChange", false); }
	public void setIsSMSObserverChangeMannually(boolean manual) { putBoolean("smsObserverChange", manual); }

	public boolean isMessageUpdateNeeded() { return getBoolean("messageUpdateNeeded", false); }
	public void setIsMessageUpdateNeeded(boolean needed) { putBoolean("messageUpdateNeeded", needed); }

	/** No purchase code exists, so this is never set and stays false. */
	public boolean isPremiumUpgrade() { return getBoolean("premiumUpgrade", false); }
}

package com.elrezo.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.bean.HiddenVideoBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.recenttask.RecentActivity2;
import com.elrezo.services.LockScreenService;
import com.elrezo.services.MoveVideosService;
import com.elrezo.services.RistrictUninstalationService;
import com.elrezo.sharedprefrences.MySharedPrefrences;

public class AppUtils {

	public static final int CALL_LOG_NOTIFICATION_ID = 1;
	public static final int SMS_NOTIFICATION_ID = 2;

	public static Context getAppContextFrom(Context context) {
		Context appContext = context.getApplicationContext();
		return appContext != null ? appContext : context;
	}

	public static boolean checkIsLockScreenServiceRunning(Context context) {
		return isServiceRunning(context, LockScreenService.class);
	}

	public static boolean checkIsRistrictUninstalationServiceRunning(Context context) {
		return isServiceRunning(context, RistrictUninstalationService.class);
	}

	private static boolean isServiceRunning(Context context, Class<?> service) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (service.getName().equals(info.service.getClassName()))
				return true;
		}
		return false;
	}

	public static boolean isPermissionGranted(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static int dpToPix(Context context, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}

	/** The shorter side of the screen in pixels, or the longer one when shorter is false. */
	public static int findScreenSize(Context context, boolean shorter) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return shorter ? Math.min(dm.widthPixels, dm.heightPixels) : Math.max(dm.widthPixels, dm.heightPixels);
	}

	/** On a large screen a dialog-styled window is widened to the pattern view's size. */
	public static void adjustDialogSizeForLargeScreen(Window window) {
		Context context = window.getContext();
		if (!window.isFloating() || !context.getResources().getBoolean(R.bool.alp_is_large_screen))
			return;
		int width = context.getResources().getDimensionPixelSize(R.dimen.alp_lockpatternview_size);
		window.setLayout(width, window.getAttributes().height);
	}

	public static void hideKeyboard(Activity activity) {
		View view = activity.getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideNavigationBar(View view) {
		view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int messageResId) {
		Toast.makeText(context, messageResId, Toast.LENGTH_SHORT).show();
	}

	public static void printLog(String tag, String message, Throwable throwable, int priority) {
		Log.println(priority, tag, throwable == null ? message : message + "\n" + Log.getStackTraceString(throwable));
	}

	public static Object getResourceValue(Context context, int resId, ResourceType type) {
		switch (type) {
		case DRAWABLE:
			return context.getResources().getDrawable(resId);
		case COLOR:
			return context.getResources().getColor(resId);
		default:
			return context.getResources().getColorStateList(resId);
		}
	}

	public static String readInputStream(InputStream inputStream) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
		StringBuilder text = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			text.append(line).append('\n');
		}
		reader.close();
		return text.toString();
	}

	/** Drops the characters a number is written with (spaces, dashes, brackets, dots). */
	public static String removeExtraParameterFromNumber(String number) {
		return number == null ? "" : number.replaceAll("[\\s\\-().]", "");
	}

	/** A LIKE pattern that matches the number's digits in order, whatever is written between them. */
	public static String formatToQuerySearchNumber(String number) {
		StringBuilder pattern = new StringBuilder();
		for (char c : number.toCharArray()) {
			pattern.append('%').append(c);
		}
		return pattern.toString();
	}

	public static List<String> getContactNumbersFromId(String contactId, Context context) {
		List<String> numbers = new ArrayList<String>();
		Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
				new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER },
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				numbers.add(cursor.getString(0));
			}
			cursor.close();
		}
		return numbers;
	}

	/** The installed apps that the launcher can open, other than this one. */
	public static List<ApplicationInfo> getInstalledApplication(Context context) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : pm.getInstalledApplications(0)) {
			if (!info.packageName.equals(context.getPackageName()) && pm.getLaunchIntentForPackage(info.packageName) != null) {
				apps.add(info);
			}
		}
		return apps;
	}

	public static boolean isSystemPackage(Context context, String packageName) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
			return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isSimReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static String getNetworkOperatorName(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm == null ? "" : tm.getNetworkOperatorName();
	}

	public static void setCallLogNotification(Context context, int count) {
		showNotification(context, CALL_LOG_NOTIFICATION_ID, context.getResources().getQuantityString(R.plurals.blocked_calls, count, count));
	}

	public static void setSMSNotification(Context context, int count) {
		showNotification(context, SMS_NOTIFICATION_ID, context.getResources().getQuantityString(R.plurals.blocked_messages, count, count));
	}

	private static void showNotification(Context context, int id, String text) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.lock)
				.setContentTitle(context.getString(R.string.app_name)).setContentText(text).setAutoCancel(true).build();
		manager.notify(id, notification);
	}

	/** Starts the first of the RecentActivity chain, which fills the recent tasks list. */
	public static void addFakeRecentTask(Context context) {
		context.startActivity(new Intent(context, RecentActivity2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	/** Moves every hidden video out of the gallery (hiding) or back to its path (unhiding). */
	public static void startMovingService(Context context, boolean isHiding) {
		ArrayList<HiddenVideoBean> videos = new ArrayList<HiddenVideoBean>(DatabaseHelper.getInstance(context).getHiddenVideoBeanList());
		if (videos.isEmpty())
			return;
		if (!isHiding)
			MySharedPrefrences.getInstance(context).setIsVideosHiddenFromGallery(false);
		context.startService(new Intent(context, MoveVideosService.class)
				.putParcelableArrayListExtra(MoveVideosService.KEY_VIDEOS_LIST, videos)
				.putExtra(MoveVideosService.KEY_IS_HIDING, isHiding).putExtra(MoveVideosService.KEY_IS_MOVING, true));
	}

	/** The folder the hidden videos are moved to, created when asked; ends with a separator, as callers append a file name. */
	public static String getVideosDirectoryPath(Context context, boolean create) {
		File dir = new File(context.getExternalFilesDir(null), AppConstant.VIDEO_FOLDER_NAME);
		if (create && !dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	public static boolean copyFile(String sourcePath, String destPath, boolean deleteSource, String caller) {
		File source = new File(sourcePath);
		File dest = new File(destPath);
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		try {
			FileInputStream in = new FileInputStream(source);
			FileOutputStream out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
			out.close();
		} catch (IOException e) {
			printLog("AppUtils", caller + ": copy failed", e, Log.ERROR);
			return false;
		}
		if (deleteSource) {
			source.delete();
		}
		return true;
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void deleteFile(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFile(child);
			}
		}
		file.delete();
	}

	public static void sendScanBroadcast(Context context, File file) {
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/** Callers pass the image's display name. */
	public static boolean deleteImageFromMediaProvider(Context context, String imageName) {
		ContentResolver resolver = context.getContentResolver();
		return resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[] { imageName }) > 0;
	}

	public static void deleteVideoFromMediaProvider(Context context, int videoId) {
		context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media._ID + " = ?",
				new String[] { String.valueOf(videoId) });
	}

	public static void deleteVideoFromMediaProviderByPath(Context context, String path) {
		context.getContentResolver().delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.DATA + " = ?",
				new String[] { path });
	}
}

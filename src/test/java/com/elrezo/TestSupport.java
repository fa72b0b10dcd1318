package com.elrezo;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.content.ContentProvider;
import android.view.View;
import android.view.WindowManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import com.bgi.magiccode.R;

import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.stubs.StubProviders;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start share: the phone's providers and the app's permissions. */
public class TestSupport {

	public static void registerProviders() {
		for (Map.Entry<String, Class<? extends ContentProvider>> entry : StubProviders.PROVIDERS.entrySet()) {
			Robolectric.setupContentProvider(entry.getValue(), entry.getKey());
		}
	}

	/** DatabaseHelper keeps its first instance for the process: each test starts on a fresh one. */
	public static void resetDatabase() {
		try {
			java.lang.reflect.Field instance = DatabaseHelper.class.getDeclaredField("databaseHelper");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void grantGatePermissions() {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.PROCESS_OUTGOING_CALLS,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	private static final PausedExecutorService background = new PausedExecutorService();

	/** The app's AsyncTasks wait, on this test's thread, until idle() runs them. */
	public static void runTasksOnIdle() {
		ShadowPausedAsyncTask.overrideExecutor(background);
	}

	/** Runs the queued fragment transactions, background tasks and main-looper work. */
	public static void idle(Activity activity) {
		idle(activity, Duration.ZERO);
	}

	/** The same, letting the main looper's clock run ahead each round, for delayed work. */
	public static void idle(Activity activity, Duration ahead) {
		for (int i = 0; i < 10; i++) {
			if (activity != null)
				activity.getFragmentManager().executePendingTransactions();
			background.runAll();
			shadowOf(Looper.getMainLooper()).idleFor(ahead);
		}
	}

	/** The windows added over the others (the lock, the emergency dialler), in the order added. */
	public static List<View> windows() {
		return ((ShadowWindowManagerImpl) shadowOf(RuntimeEnvironment.getApplication().getSystemService(WindowManager.class))).getViews();
	}

	/** The lock activity that lockScreen() brought up last. */
	public static Activity lockActivity;

	/** The lock screen, as the screen going off brings it up: the view it adds over the other windows. */
	public static View lockScreen() {
		int before = windows().size();
		lockActivity = Robolectric.buildActivity(TransparentLockActivity.class).setup().get();
		return windows().get(before);
	}

	/** Types a four-digit PIN of one key (R.id.one_btn for the master, two_btn for the guest) on the lock and waits for its work. */
	public static void unlock(int key) {
		View lock = lockScreen();
		for (int id : new int[] { key, key, key, key, R.id.submit_btn })
			lock.findViewById(id).performClick();
		idle(null);
	}

	/** Setup has ended with PINs 1111 (master) and 2222 (guest) and access code 5678. */
	public static MySharedPrefrences setupDone() {
		resetDatabase();
		registerProviders();
		grantGatePermissions();
		runTasksOnIdle();
		MySharedPrefrences prefs = MySharedPrefrences.getInstance(RuntimeEnvironment.getApplication());
		prefs.setIsAppLaunched(true);
		prefs.setLockPasswordStyle("pin");
		prefs.setMasterPassword("1111");
		prefs.setGuestPassword("2222");
		prefs.setDialerCode("5678");
		prefs.setUserType(1);
		return prefs;
	}
}

/*
 * Exercises app hiding end to end through the home activity: each test starts from three
 * launchable apps installed into Robolectric's package manager, builds the home activity, drives
 * it by view id, and reads results back from grid cells, toasts, the preferences and the app's
 * database. Every action helper ends with TestSupport.idle on home, so work the action posts has
 * run before the next assertion. The lock test also creates the lock screen and app lock services,
 * feeds foreground events to the shadow usage stats manager and reads which activity gets started.
 * Most helpers read the home field, so start must run before them.
 */
package com.elrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.services.AppLockService;
import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;

/** Hiding apps: the app lock code (tab 11), the apps grid (tab 2) and the hidden apps (tab 6). */
@RunWith(RobolectricTestRunner.class)
public class AppsTest {

	/**
	 * The Robolectric application; the package manager, usage stats and app ops shadows used below
	 * all come from it, so they are the same instances the app under test sees.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private MySharedPrefrences prefs;
	private DatabaseHelper db;
	/**
	 * Assigned only by start; click, type, idle, grid and front all read it, so they fail with a
	 * NullPointerException if called first.
	 */
	private InvisibleHomeActivity home;

	@Before
	public void setUp() throws Exception {
		// The preferences handed back by TestSupport.setupDone are kept so tests can set the app
		// lock code up front or read the stored codes afterwards.
		prefs = TestSupport.setupDone();
		db = DatabaseHelper.getInstance(context);
		// Installed as Camera, Calculator, Music, yet the grid test expects Calculator, Camera,
		// Music, so the grid's order does not follow install order.
		install("org.example.camera", "Camera");
		install("org.example.calculator", "Calculator");
		install("org.example.music", "Music");
	}

	/** An app with a launcher activity, so it has a launch intent. */
	private void install(String pkg, String label) {
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = pkg;
		info.applicationInfo.nonLocalizedLabel = label;
		pm.installPackage(info);
		// The launcher activity is named after the package plus ".Main", e.g.
		// org.example.camera.Main; the MAIN/LAUNCHER filter is attached to that same component.
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	private void start() {
		// setup runs the activity through create, start, resume and visible; the idle after it
		// lets the first screen finish loading before any click.
		home = Robolectric.buildActivity(InvisibleHomeActivity.class).setup().get();
		idle();
	}

	private void click(int id) {
		home.findViewById(id).performClick();
		idle();
	}

	private void type(int id, String text) {
		((EditText) home.findViewById(id)).setText(text);
		idle();
	}

	private void idle() {
		TestSupport.idle(home);
	}

	/** The grid's search filter runs on its own thread: waits until the grid shows the names. */
	private void assertFiltered(String expected) throws InterruptedException {
		// Polls up to 100 times with 20 ms sleeps, about 2 s in all, draining the main looper each
		// time so results posted back from the filter thread reach the grid; stops as soon as the
		// shown list matches.
		for (int i = 0; i < 100 && !expected.equals(shown().toString()); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		// Asserting again after the loop turns a timeout into a failure that shows both lists.
		assertEquals(expected, shown().toString());
	}

	private GridView grid() {
		return (GridView) home.findViewById(R.id.gridview);
	}

	/** The app names the grid shows. */
	private List<String> shown() {
		// Only children the grid has laid out are read, so this lists visible cells, not every
		// adapter item.
		List<String> names = new ArrayList<String>();
		GridView grid = grid();
		for (int i = 0; i < grid.getChildCount(); i++) {
			names.add(((TextView) grid.getChildAt(i).findViewById(R.id.grid_image_name)).getText().toString());
		}
		return names;
	}

	private View cell(String name) {
		GridView grid = grid();
		for (int i = 0; i < grid.getChildCount(); i++) {
			View cell = grid.getChildAt(i);
			// Matches the whole label exactly; the first matching cell wins.
			if (name.equals(((TextView) cell.findViewById(R.id.grid_image_name)).getText().toString())) {
				return cell;
			}
		}
		// A missing name fails with the names that are shown, which makes a wrong label easy to
		// spot.
		throw new AssertionError(name + " not in " + shown());
	}

	private void check(String name) {
		// No idle here; every caller follows with a click on done_btn, which idles.
		cell(name).findViewById(R.id.check_box).performClick();
	}

	/** The app comes to the front as the phone records it; returns what the next tick opens. */
	private Intent front(String pkg) throws InterruptedException {
		// The event is stamped with the current wall-clock time, and the 1.5 s sleep lets real
		// time pass for the running service to see it. getNextStartedActivity pops the queue, so
		// each call returns only an activity started since the previous pop, or null.
		shadowOf((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE))
				.addEvent(pkg, System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
		Thread.sleep(1500);
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void settingAppLockCodeShowsCheckBoxesAndDone() {
		start();
		click(R.id.tab_apps);
		// With no app lock code stored, cells show no check box and the done button is gone.
		assertEquals(View.INVISIBLE, cell("Camera").findViewById(R.id.check_box).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.done_btn).getVisibility());

		click(R.id.tab_settings);
		// Submitting 1111 in old_password_edittext comes before app_lock_Textview can be clicked
		// in the settings tab.
		type(R.id.old_password_edittext, "1111");
		click(R.id.submit_button);
		click(R.id.app_lock_Textview);
		assertEquals(home.getString(R.string.create_app_lock_code),
				((TextView) home.findViewById(R.id.password_header_textview)).getText().toString());
		type(R.id.passcode_edit_text, "4321");
		// A mismatched pair (4321 vs 4329) must only toast and leave the stored code empty.
		type(R.id.confirm_passcode_edit_text, "4329");
		click(R.id.submit_button);
		assertEquals(home.getString(R.string.passcodeMismatch), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getAppLockCode());

		type(R.id.passcode_edit_text, "4321");
		type(R.id.confirm_passcode_edit_text, "4321");
		click(R.id.submit_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The code is stored only after ok_button in the dialog's own view is clicked and the
		// looper idled.
		dialog.findViewById(R.id.ok_button).performClick();
		idle();
		assertEquals("4321", prefs.getAppLockCode());
		// The dialer code must read 5678 after the app lock code is saved.
		assertEquals("5678", prefs.getDialerCode());
		assertEquals(home.getString(R.string.app_lock_code_saved), ShadowToast.getTextOfLatestToast());
		// The open grid shows check boxes and the done button right after saving, without
		// restarting the activity.
		assertEquals(View.VISIBLE, cell("Camera").findViewById(R.id.check_box).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.done_btn).getVisibility());
	}

	private void hideCameraAndMusic() {
		// Storing the code directly skips the settings flow so check boxes show from the first
		// load.
		prefs.setAppLockCode("4321");
		start();
		click(R.id.tab_apps);
		check("Camera");
		check("Music");
		click(R.id.done_btn);
	}

	@Test
	public void hiddenAppsAreStoredListedAndUnhidden() {
		hideCameraAndMusic();
		assertTrue(db.isThisAppHidden("org.example.camera"));
		assertTrue(db.isThisAppHidden("org.example.music"));
		// Hidden apps drop out of the apps grid, leaving only Calculator of the three.
		assertEquals("[Calculator]", shown().toString());

		click(R.id.tab_hidden_apps);
		assertEquals("[Camera, Music]", shown().toString());
		// On the hidden tab a checked cell plus done unhides that app, and the cell leaves the
		// list.
		check("Camera");
		click(R.id.done_btn);
		assertEquals("[Music]", shown().toString());
		assertFalse(db.isThisAppHidden("org.example.camera"));
		assertTrue(db.isThisAppHidden("org.example.music"));
	}

	@Test
	public void uninstalledHiddenAppKeepsItsOwnCell() {
		hideCameraAndMusic();
		// The package is removed after hiding; the hidden tab must still build a Camera cell from
		// stored data.
		shadowOf(context.getPackageManager()).deletePackage("org.example.camera");
		click(R.id.tab_hidden_apps);
		check("Music");
		click(R.id.done_btn);
		assertEquals("[Camera]", shown().toString());
		assertFalse(db.isThisAppHidden("org.example.music"));
	}

	@Test
	public void gridIsSearchedByNamePrefix() throws InterruptedException {
		start();
		click(R.id.tab_apps);
		assertEquals("[Calculator, Camera, Music]", shown().toString());
		// Matching ignores case and is by name start: "CA" keeps Calculator and Camera, "us" is
		// inside Music but not at its start so nothing shows, "m" keeps Music.
		type(R.id.apps_search_editText, "CA");
		assertFiltered("[Calculator, Camera]");
		type(R.id.apps_search_editText, "us");
		assertFiltered("[]");
		type(R.id.apps_search_editText, "m");
		assertFiltered("[Music]");
	}

	@Test
	public void doneWithNothingCheckedStoresNothing() {
		prefs.setAppLockCode("4321");
		start();
		click(R.id.tab_apps);
		check("Camera");
		// The second click unticks the box, so done runs with nothing selected and only toasts.
		check("Camera");
		click(R.id.done_btn);
		assertEquals(home.getString(R.string.select_atleast_one_app), ShadowToast.getTextOfLatestToast());
		assertTrue(db.fetchSelectedAppBeandata().isEmpty());
	}

	@Test
	public void hiddenAppAsksForAppLockCodeUntilUnhidden() throws InterruptedException {
		prefs.setAppLockCode("4321");
		// Usage access is off, as on a new phone.
		shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
				AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(), AppOpsManager.MODE_DEFAULT);
		start();
		click(R.id.tab_apps);
		check("Camera");
		click(R.id.done_btn);
		assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(home).getNextStartedActivity().getAction());
		// Creating LockScreenService starts AppLockService; the intent is popped from the
		// application's started-service queue and used to build the service below.
		Robolectric.buildService(LockScreenService.class).create();
		Intent started = shadowOf(home.getApplication()).getNextStartedService();
		assertEquals(AppLockService.class.getName(), started.getComponent().getClassName());
		ServiceController<AppLockService> service = Robolectric.buildService(AppLockService.class, started).create();
		Intent lock = front("org.example.camera");
		LockScreenAppActivity activity = Robolectric.buildActivity(LockScreenAppActivity.class, lock).setup().get();
		// The app's own package in front opens nothing, so the lock screen does not lock itself.
		assertNull(front(context.getPackageName()));
		assertEquals("Camera", ((TextView) activity.findViewById(R.id.app_name_textview)).getText().toString());
		((EditText) activity.findViewById(R.id.app_lock_code_edittext)).setText("4321");
		activity.findViewById(R.id.ok_button).performClick();
		assertTrue(activity.isFinishing());
		// After the right code, Camera in front opens nothing; once Calculator has been in front,
		// Camera asks again, so an unlock lasts until another app comes forward.
		assertNull(front("org.example.camera"));
		assertNull(front("org.example.calculator"));
		assertEquals(LockScreenAppActivity.class.getName(), front("org.example.camera").getComponent().getClassName());

		click(R.id.tab_hidden_apps);
		check("Camera");
		click(R.id.done_btn);
		// After unhiding Camera, neither app opens the lock screen.
		assertNull(front("org.example.calculator"));
		assertNull(front("org.example.camera"));
		service.destroy();
	}

	@Test
	public void emptyAndWrongAppLockCodesAreRefused() {
		prefs.setAppLockCode("4321");
		// Built directly with the packageName extra, the lock screen can be tested without the
		// service.
		LockScreenAppActivity activity = Robolectric.buildActivity(LockScreenAppActivity.class, new Intent(context,
				LockScreenAppActivity.class).putExtra("packageName", "org.example.camera")).setup().get();
		EditText code = (EditText) activity.findViewById(R.id.app_lock_code_edittext);
		activity.findViewById(R.id.ok_button).performClick();
		assertEquals(activity.getString(R.string.appLockCodeEmpty), ShadowToast.getTextOfLatestToast());
		code.setText("4329");
		activity.findViewById(R.id.ok_button).performClick();
		assertEquals(activity.getString(R.string.appLockCode_notCorrect), ShadowToast.getTextOfLatestToast());
		// A wrong code clears the field and leaves the activity open.
		assertEquals("", code.getText().toString());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		// Back sends the user to the home screen instead of the locked app.
		assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
	}
}

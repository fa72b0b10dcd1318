/*
 * Drives the app's first-run flow under Robolectric, from the permission gate through the splash
 * to InvisibleHomeActivity. It then works the home's fragments by view id: choosing PIN or pattern
 * locks, setting master and guest codes and the access code, changing the password, and opening
 * the side-menu pages. The helpers build on one another: view() runs pending fragment transactions
 * and the main looper before each lookup, click() and type() use it, and fillPin, setAccessCode,
 * draw and drawTwice use those. Results are read back from MySharedPrefrences.
 */
package com.elrezo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.broadcastreceiver.LockScreenReceiver;
import com.elrezo.fragments.HelpFragment;
import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;
import com.elrezo.views.MaterialLockView;

/** First-run setup, password settings and the help pages of the home screen. */
@RunWith(RobolectricTestRunner.class)
public class SetupTest {

	/**
	 * Used to seed state before the UI steps and to check afterwards what setup stored.
	 */
	private final MySharedPrefrences prefs = MySharedPrefrences.getInstance(RuntimeEnvironment.getApplication());
	private InvisibleHomeActivity home;

	@Before
	public void freshDatabase() {
		TestSupport.resetDatabase();
	}

	/** The gate, with its permissions granted, leads through the splash to the home. */
	private void startFromGate() {
		TestSupport.grantGatePermissions();
		Activity gate = Robolectric.buildActivity(RequestPermissionsActivity.class).setup().get();
		// With every permission already held, the first activity the gate starts is the splash.
		Intent splash = shadowOf(gate).getNextStartedActivity();
		Activity splashActivity = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		// The splash must first open the draw-over-other-apps settings for this package.
		// filterEquals compares action and data but not extras. Only after this intent has been
		// consumed does the next one, the home, come out.
		assertTrue(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:com.bgi.magiccode")).filterEquals(shadowOf(splashActivity).getNextStartedActivity()));
		Intent homeIntent = shadowOf(splashActivity).getNextStartedActivity();
		assertEquals(InvisibleHomeActivity.class.getName(), homeIntent.getComponent().getClassName());
		home = Robolectric.buildActivity(InvisibleHomeActivity.class, homeIntent).setup().get();
	}

	/**
	 * Runs queued fragment transactions and due main-looper work before the lookup, so views added
	 * by the last step are attached. It returns null when the current screen has no such view.
	 */
	private View view(int id) {
		home.getFragmentManager().executePendingTransactions();
		ShadowLooper.idleMainLooper();
		return home.findViewById(id);
	}

	private void click(int id) {
		// performClick returns false when no click listener ran, so the assert fails on a view
		// that cannot react.
		assertTrue(view(id).performClick());
		home.getFragmentManager().executePendingTransactions();
	}

	private void type(int id, String text) {
		((TextView) view(id)).setText(text);
	}

	private void fillPin(String pin, String confirmation) {
		type(R.id.password_edit_text, pin);
		type(R.id.confirm_password_edit_text, confirmation);
		click(R.id.submit_button);
	}

	/**
	 * Enters the same code twice, submits, then presses OK on the dialog that follows. After this
	 * the first-run tests expect setup to be complete.
	 */
	private void setAccessCode(String code) {
		type(R.id.passcode_edit_text, code);
		type(R.id.confirm_passcode_edit_text, code);
		click(R.id.submit_button);
		// Idling first lets posted work run before the latest dialog is fetched.
		ShadowLooper.idleMainLooper();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.ok_button).performClick();
		home.getFragmentManager().executePendingTransactions();
	}

	/** Draws the cells (numbered 0 to 8, row by row) on the pattern view shown. */
	private void draw(int... cells) {
		MaterialLockView lockView = (MaterialLockView) view(R.id.alp_view_lock_pattern);
		// A 300 by 300 layout makes each of the nine cells a 100 pixel square.
		lockView.layout(0, 0, 300, 300);
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			// Each cell is hit at its centre. For example, cell 5 is column 5 % 3 = 2 and row 5 /
			// 3 = 1, so x = 250 and y = 150.
			float x = 50 + 100 * (cells[i] % 3), y = 50 + 100 * (cells[i] / 3);
			// The first cell starts the gesture with DOWN and later cells extend it with MOVE. The
			// last cell also gets an UP at the same point to end the gesture.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			lockView.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, x, y, 0));
			if (i == cells.length - 1)
				lockView.dispatchTouchEvent(MotionEvent.obtain(time, time + i, MotionEvent.ACTION_UP, x, y, 0));
		}
	}

	private void drawTwice(int... cells) {
		draw(cells);
		click(R.id.alp_button_confirm);
		draw(cells);
		click(R.id.alp_button_confirm);
	}

	/**
	 * Checks what setup leaves in prefs, then creates the started LockScreenService and expects it
	 * to have registered a LockScreenReceiver for ACTION_SCREEN_OFF.
	 */
	private void assertLaunchedWithLockService(String style) {
		assertTrue(prefs.getIsAppLaunched());
		assertEquals(style, prefs.getLockPasswordStyle());
		assertEquals("5678", prefs.getDialerCode());
		Intent service;
		// Other services may have started first, so started services are taken in order until the
		// lock service comes up. If none does, getNextStartedService gives null and the loop fails
		// with a NullPointerException.
		do {
			service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!service.getComponent().getClassName().equals(LockScreenService.class.getName()));
		Robolectric.buildService(LockScreenService.class, service).create();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.anyMatch(wrapper -> wrapper.broadcastReceiver instanceof LockScreenReceiver
						&& wrapper.intentFilter.hasAction(Intent.ACTION_SCREEN_OFF)));
	}

	private Intent launcherIntent() {
		return home.getPackageManager().getLaunchIntentForPackage(home.getPackageName());
	}

	@Test
	public void firstRunSetupWithPins() {
		startFromGate();
		// A launcher intent exists now. The check at the end expects getLaunchIntentForPackage to
		// give null once setup has finished.
		assertNotNull(launcherIntent());
		click(R.id.pin_lock_textview);
		click(R.id.masterTextView);
		fillPin("1111", "1111");
		click(R.id.guestTextView);
		fillPin("2222", "2222");
		setAccessCode("5678");
		assertEquals("1111", prefs.getMasterPassword());
		assertEquals("2222", prefs.getGuestPassword());
		assertLaunchedWithLockService("pin");
		assertNull(launcherIntent());
	}

	@Test
	public void firstRunSetupWithPatterns() {
		startFromGate();
		click(R.id.pattern_lock_textview);
		click(R.id.masterTextView);
		drawTwice(0, 1, 2, 5);
		click(R.id.guestTextView);
		drawTwice(6, 7, 8, 5);
		setAccessCode("5678");
		// The stored master pattern is checked only by its length and by being unequal to the
		// guest pattern, not by its content.
		assertEquals(40, prefs.getMasterPattern().length);
		assertFalse(Arrays.equals(prefs.getMasterPattern(), prefs.getGuestPattern()));
		assertLaunchedWithLockService("pattern");
	}

	@Test
	public void changingThePasswordAsksTheCurrentOneFirst() {
		// Prefs are seeded as after a finished setup, so the settings tab asks for the current
		// password before offering the lock-type choice.
		prefs.setIsAppLaunched(true);
		prefs.setLockPasswordStyle("pin");
		prefs.setMasterPassword("1111");
		prefs.setGuestPassword("2222");
		prefs.setDialerCode("5678");
		startFromGate();
		click(R.id.tab_settings);
		click(R.id.tab_settings);
		// The lock-type choice stays hidden until the current password has been confirmed.
		assertTrue(view(R.id.pin_lock_textview) == null);
		type(R.id.old_password_edittext, "9999");
		click(R.id.submit_button);
		assertEquals(home.getString(R.string.oldPassword_notCorrect), ShadowToast.getTextOfLatestToast());
		assertTrue(view(R.id.pin_lock_textview) == null);
		// Leaving for the photos tab and coming back brings the old-password form up again after
		// the failed attempt.
		click(R.id.tab_photos);
		click(R.id.tab_settings);
		type(R.id.old_password_edittext, "1111");
		click(R.id.submit_button);
		click(R.id.pin_lock_textview);
		click(R.id.masterTextView);
		fillPin("3333", "3333");
		assertEquals("3333", prefs.getMasterPassword());
	}

	@Test
	public void pinMistakesShowTheirMessageAndStoreNothing() {
		startFromGate();
		click(R.id.pin_lock_textview);
		click(R.id.masterTextView);
		// Each row pairs with an input pair: an empty confirmation, differing digits, letters that
		// differ only in case (so the comparison is case-sensitive), and a three-digit PIN
		// rejected with the length message.
		int[][] cases = { { R.string.confirmPasswordEmpty }, { R.string.passwordMismatch }, { R.string.passwordMismatch }, { R.string.password_length } };
		String[][] inputs = { { "1111", "" }, { "1111", "1112" }, { "abcd", "ABCD" }, { "111", "111" } };
		for (int i = 0; i < cases.length; i++) {
			fillPin(inputs[i][0], inputs[i][1]);
			assertEquals(home.getString(cases[i][0]), ShadowToast.getTextOfLatestToast());
		}
		// An empty PIN is checked apart from the table. After all these failures, the master PIN
		// in prefs is still empty.
		fillPin("", "1111");
		assertEquals(home.getString(R.string.PasswordEmpty), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getMasterPassword());
		fillPin("1111", "1111");
		click(R.id.guestTextView);
		// The guest PIN must differ from the master: the same 1111 is refused and nothing is
		// stored for the guest.
		fillPin("1111", "1111");
		assertEquals(home.getString(R.string.password_same), ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs.getGuestPassword());
	}

	@Test
	public void helpAndContactPagesOpenFromTheSideMenu() throws Exception {
		startFromGate();
		click(R.id.menu_button);
		ListView menu = (ListView) view(R.id.side_menu_list);
		String[] pages = { "pl_help_content.html", "pl_contact_us.html" };
		// Rows 1 and 2 of the side menu are the help and contact pages. Only the help page reports
		// settings content.
		for (int row = 1; row <= 2; row++) {
			// A row view is built from the adapter so the click has a view to pass.
			menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, 0);
			home.getFragmentManager().executePendingTransactions();
			HelpFragment page = (HelpFragment) home.getFragmentManager().findFragmentById(R.id.fragment_container);
			assertEquals(row == 1, page.isShowingSettingsContent());
			WebView webView = (WebView) ((android.view.ViewGroup) page.getView()).getChildAt(0);
			// The page must load its asset file's text verbatim through loadDataWithBaseURL.
			String text = AppUtils.readInputStream(home.getAssets().open(pages[row - 1]));
			assertEquals(text, shadowOf(webView).getLastLoadDataWithBaseURL().data);
		}
	}
}

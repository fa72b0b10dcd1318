/*
 * Robolectric tests drive the app's lock screen from a screen-off broadcast. The tests find the
 * lock view, press PIN keys or draw pattern cells, and then check whether TransparentLockActivity
 * finishes, which user type is stored, and what hiding or unhiding has happened once the looper
 * idles. setUp stores a master pattern and a guest pattern, installs a Telephony object that
 * counts ended calls, and creates LockScreenService, so each test begins from the same state.
 * Other tests cover the emergency dialler window, the outgoing-call access code, blocking a hidden
 * number's ringing call for the guest, the guard that sends the guest home from an uninstaller,
 * and the help page's uninstall, which first puts hidden photos, contacts, calls and messages
 * back.
 */
package com.elrezo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.junit.runners.model.*;
import org.robolectric.*;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import android.app.*;
import android.app.usage.*;
import android.content.*;
import android.database.Cursor;
import android.net.Uri;
import android.os.*;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore.Images;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.style.AbsoluteSizeSpan;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.android.internal.telephony.ITelephony;
import com.bgi.magiccode.R;
import com.elrezo.bean.*;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.EncryptionDecryptionHelper;
import com.elrezo.helpers.PinLockScreenHelper;
import com.elrezo.services.LockScreenService;
import com.elrezo.services.RistrictUninstalationService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.*;
import com.elrezo.views.*;

/** The lock screen and its unlocks, the emergency dialler, the call receiver and the uninstall. */
@RunWith(LockScreenTest.Runner.class)
public class LockScreenTest {

	/** Loads the app's ITelephony stand-in: Robolectric would load android-all's, which has no endCall(). */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Keeps the default configuration and only adds ITelephony to the classes the
			// instrumenting loader leaves to its parent, so Telephony below and the code under
			// test share one interface type.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquireClass(ITelephony.class.getName()).build();
		}
	}

	/** The phone's telephony service. */
	static class Telephony implements ITelephony {
		/**
		 * Each endCall adds one; tests read it as 0 or 1 to tell whether the app ended a call.
		 */
		int callsEnded;
		public boolean endCall() {
			// Pre-increment, so every call returns true, the first one included.
			return ++callsEnded > 0;
		}
	}

	/**
	 * The one number used for the hidden contact, the ringing call, the call-log row and the SMS,
	 * so the final counts can all filter on it.
	 */
	private static final String N = "5551234";
	/**
	 * Written as the photo's content; a restored file is compared with it byte for byte.
	 */
	private static final byte[] PHOTO = "photo bytes".getBytes();
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same singleton the app reads, so values set here are what the code under test sees.
	 */
	private final MySharedPrefrences prefs = MySharedPrefrences.getInstance(app);
	private final Telephony telephony = new Telephony();
	private DatabaseHelper db;
	private Activity lockActivity;

	@Before
	public void setUp() {
		// Clearing the static instance makes the next getInstance build a broadcast manager for
		// this test's application instead of reusing one, with its receivers, from an earlier
		// test.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		TestSupport.setupDone();
		TelephonyManager.setupITelephonyForTest(telephony);
		// Lets the lock and dialler be added as overlay windows, which the tests count through
		// TestSupport.windows().
		ShadowSettings.setCanDrawOverlays(true);
		db = DatabaseHelper.getInstance(app);
		// Cells are numbered 0 to 8 row by row: the master draws the top row then the middle of
		// the right column; the guest draws the bottom row.
		prefs.setMasterPattern(pattern(0, 1, 2, 5));
		prefs.setGuestPattern(pattern(6, 7, 8));
		// The service exists before any test sends the screen-off broadcast, which screenOff
		// expects to start the lock activity.
		Robolectric.setupService(LockScreenService.class);
	}

	private void idle() {
		TestSupport.idle(null);
	}

	private static char[] pattern(int... cells) {
		List<MaterialLockView.Cell> drawn = new ArrayList<>();
		for (int cell : cells)
			drawn.add(MaterialLockView.Cell.of(cell / 3, cell % 3));
		// Hashed by the same LockPatternUtils call the app uses, so a drawing of these cells
		// matches what is stored. For example, cell 5 becomes row 5 / 3 = 1, column 5 % 3 = 2.
		return LockPatternUtils.patternToSha1(drawn).toCharArray();
	}

	private View screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		// opened() consumes the started-activity intent, so later reads only see what came after
		// this lock.
		assertEquals(TransparentLockActivity.class.getName(), opened());
		View lock = TestSupport.lockScreen();
		// Kept so tests can check isFinishing() after an unlock attempt.
		lockActivity = TestSupport.lockActivity;
		return lock;
	}

	private static <T extends View> T find(View view, Class<T> type) {
		// Depth-first, children in order: the loop only runs while the current view is not itself
		// a match, so the first match in pre-order is returned. It returns null when there is no
		// match.
		for (int i = 0; !type.isInstance(view) && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return type.isInstance(view) ? type.cast(view) : null;
	}

	private static void click(View root, int... ids) {
		for (int id : ids)
			assertTrue(root.findViewById(id).isShown() && root.findViewById(id).performClick());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Draws the cells, 0 to 8 row by row. */
	private static void draw(View lock, int... cells) {
		MaterialLockView view = find(lock, MaterialLockView.class);
		// A 300 px square gives 100 px cells, so cell c is touched at its centre, x = 50 + 100 ×
		// (c % 3) and y = 50 + 100 × (c / 3); cell 5 is at (250, 150).
		view.layout(0, 0, 300, 300);
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(time, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
					50 + 100 * (cells[i] % 3), 50 + 100 * (cells[i] / 3), 0));
		// The up event ends the gesture; its position is not used as a cell.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** A photo the master hid: only its encrypted copy and its row are left. */
	private File hiddenPhoto() throws Exception {
		// Returns the original path, which no longer exists on return; a master unlock is expected
		// to recreate it from the encrypted copy.
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), PHOTO);
		ImagePathBean bean = new ImagePathBean();
		bean.setPath(photo.getPath());
		bean.setEncryptedPath(app.getFilesDir() + "/a.data");
		bean.setImageName("a.jpg");
		// Uses the app's own key, so the app's decryption can restore the file.
		EncryptionDecryptionHelper.encrypt(AppConstant.ENCRYPTION_DECRYPTION_KEY, new FileInputStream(photo), new FileOutputStream(bean.getEncryptedPath()));
		photo.delete();
		db.saveImagePathInfoBeanList(Collections.singletonList(bean));
		prefs.setIsPhotosHiddenFromGallery(true);
		return photo;
	}

	private String opened() {
		Intent intent = shadowOf(app).getNextStartedActivity();
		// Each call pops one intent; null means nothing more was started.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	private int count(Uri uri, String selection, String... args) {
		// try-with-resources closes the cursor after counting.
		try (Cursor cursor = app.getContentResolver().query(uri, null, selection, args, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void screenOffBringsUpTheLockInTheChosenStyle() {
		// With no style set, the PIN screen is what appears.
		assertEquals(app.getString(R.string.enter_pin), text(screenOff(), R.id.enter_pin_tv));
		prefs.setLockPasswordStyle("pattern");
		View lock = screenOff();
		assertNotNull(find(lock, MaterialLockView.class));
		assertNotNull(((ImageView) lock.findViewById(R.id.privacy_lock_logo_image_view)).getDrawable());
	}

	@Test
	public void pinUnlocksAsMasterOrGuest() throws Exception {
		// The photo is hidden before the lock appears, so the two unlocks below show what master
		// and guest each do to it.
		File photo = hiddenPhoto();
		View lock = screenOff();
		click(lock, R.id.submit_btn);
		assertEquals(app.getString(R.string.PasswordEmpty), text(lock, R.id.enter_pin_tv));
		click(lock, R.id.nine_btn, R.id.eight_btn, R.id.submit_btn);
		assertEquals(app.getString(R.string.invalid_password), text(lock, R.id.enter_pin_tv));
		// A wrong PIN shows a message but leaves the lock up.
		assertFalse(lockActivity.isFinishing());

		click(lock, R.id.one_btn, R.id.one_btn, R.id.one_btn, R.id.one_btn, R.id.submit_btn);
		assertTrue(lockActivity.isFinishing());
		idle();
		// The master's PIN (1111) decrypts the photo back to its place with its original bytes.
		assertArrayEquals(PHOTO, Files.readAllBytes(photo.toPath()));

		ContentValues media = new ContentValues();
		media.put(Images.Media.DATA, photo.getPath());
		media.put(Images.Media.DISPLAY_NAME, "a.jpg");
		// A gallery row for the photo, so the guest's unlock can be seen removing it as well as
		// the file.
		app.getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, media);
		click(lock = screenOff(), R.id.two_btn, R.id.two_btn, R.id.two_btn, R.id.two_btn, R.id.submit_btn);
		assertTrue(lockActivity.isFinishing());
		idle();
		assertFalse(photo.exists());
		assertEquals(0, count(Images.Media.EXTERNAL_CONTENT_URI, null));

		// The guest's unlock fills the recent tasks: each declared link starts the next, to the 20th.
		Intent next = shadowOf(app).getNextStartedActivity();
		// Clears whatever else is queued, so each later read shows only what the link just created
		// has started.
		shadowOf(app).clearNextStartedActivities();
		for (int link = 2; link <= 20; link++) {
			assertEquals("com.elrezo.recenttask.RecentActivity" + link, next.getComponent().getClassName());
			// getActivityInfo throws NameNotFoundException for an undeclared activity, so this
			// also checks that each link is in the manifest.
			app.getPackageManager().getActivityInfo(next.getComponent(), 0);
			// Creating link n is what starts link n + 1; 19 hops run from RecentActivity2 to
			// RecentActivity20.
			next = shadowOf(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create().get()).getNextStartedActivity();
		}
		// The last link starts nothing.
		assertNull(next);
	}

	@Test
	public void guestIsSentHomeFromTheUninstallerAndTheMasterIsNot() throws InterruptedException {
		// A package from outside the app that answers ACTION_DELETE for package: URIs, so it
		// passes for an uninstaller.
		ComponentName uninstaller = new ComponentName("org.example.installer", "org.example.installer.Uninstall");
		IntentFilter filter = new IntentFilter(Intent.ACTION_DELETE);
		filter.addDataScheme("package");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(uninstaller);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(uninstaller, filter);
		TestSupport.unlock(R.id.two_btn);
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (!RistrictUninstalationService.class.getName().equals(started.getComponent().getClassName()));
		Service guard = Robolectric.buildService(RistrictUninstalationService.class, started).create().get();
		shadowOf(app).clearNextStartedActivities();
		// The guest comes first, so a home intent missing from the master's turn cannot be left
		// over from the guest's turn.
		for (int user : new int[] { AppConstant.GUEST, AppConstant.MASTER }) {
			prefs.setUserType(user);
			shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
					.addEvent("org.example.installer", System.currentTimeMillis(), UsageEvents.Event.MOVE_TO_FOREGROUND);
			// Real waiting time, not looper time, for the guard to notice the foreground event.
			Thread.sleep(1500);
			Intent next = shadowOf(app).getNextStartedActivity();
			assertEquals(user == AppConstant.GUEST, next != null && next.hasCategory(Intent.CATEGORY_HOME));
		}
		guard.onDestroy();
	}

	@Test
	public void patternUnlocksAsMasterOrGuest() {
		prefs.setLockPasswordStyle("pattern");
		View lock = screenOff();
		// The diagonal 0, 4, 8 matches neither pattern and leaves the lock up.
		draw(lock, 0, 4, 8);
		assertFalse(lockActivity.isFinishing());
		draw(lock, 0, 1, 2, 5);
		assertTrue(lockActivity.isFinishing());
		// User type 1 follows the master's pattern, and 2 the guest's below.
		assertEquals(1, prefs.getUserType());

		draw(screenOff(), 6, 7, 8);
		assertTrue(lockActivity.isFinishing());
		assertEquals(2, prefs.getUserType());
	}

	@Test
	public void securityQuestionSetInSettingsIsAskedByForgotPassword() {
		InvisibleHomeActivity home = Robolectric.buildActivity(InvisibleHomeActivity.class).setup().get();
		View screen = home.getWindow().getDecorView();
		click(screen, R.id.tab_settings);
		TestSupport.idle(home);
		((TextView) screen.findViewById(R.id.old_password_edittext)).setText("1111");
		click(screen, R.id.submit_button);
		TestSupport.idle(home);
		click(screen, R.id.security_question_Textview);
		TestSupport.idle(home);
		((TextView) screen.findViewById(R.id.security_question_edit_text)).setText("First pet?");
		click(screen, R.id.submit_button);
		// A question without an answer is refused with a toast.
		assertEquals(app.getString(R.string.securityQuestionEmpty), ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.security_answer_edit_text)).setText("Rex");
		click(screen, R.id.submit_button);

		View lock = screenOff();
		click(lock, R.id.btn_forgot_password);
		assertEquals("First pet?", text(lock, R.id.question_text_view));
		click(lock, R.id.btn_ok);
		assertEquals(app.getString(R.string.enter_answer), text(lock, R.id.msg_text_view));
		((TextView) lock.findViewById(R.id.answer_edit_text)).setText("Tom");
		click(lock, R.id.btn_ok);
		assertEquals(app.getString(R.string.enter_correct_answer), text(lock, R.id.msg_text_view));
		assertFalse(lockActivity.isFinishing());
		// A wrong answer keeps the lock up and the PIN unchanged.
		assertEquals("1111", prefs.getMasterPassword());
		((TextView) lock.findViewById(R.id.answer_edit_text)).setText("Rex");
		click(lock, R.id.btn_ok);
		assertTrue(lockActivity.isFinishing());
		// The right answer clears the master PIN and the launched flag and reopens the home.
		assertEquals("", prefs.getMasterPassword());
		assertFalse(prefs.getIsAppLaunched());
		assertEquals(InvisibleHomeActivity.class.getName(), opened());
	}

	@Test
	public void emergencyDiallerCallsTheNumberTyped() {
		prefs.setLockPasswordStyle("pattern");
		// In pattern style, the first Button in pre-order in the lock tree is the emergency call
		// button.
		find(screenOff(), Button.class).performClick();
		// The dialler is the most recently added window.
		EmergencyCallView dialler = (EmergencyCallView) TestSupport.windows().get(TestSupport.windows().size() - 1);
		click(dialler, R.id.call_button);
		assertEquals("Enter number", ShadowToast.getTextOfLatestToast());
		click(dialler, R.id.star_button, R.id.one_btn, R.id.two_btn, R.id.hash_btn, R.id.call_button);
		// '#' is percent-encoded as %23, since in a URI it would begin a fragment.
		assertTrue(new Intent(Intent.ACTION_CALL, Uri.parse("tel:*12%23")).filterEquals(shadowOf(app).getNextStartedActivity()));
		assertFalse(TestSupport.windows().contains(dialler));
	}

	@Test
	public void lockComesBackAfterAFailedSecondEmergencyCallAndStaysOffAfterUnlock() {
		View lock = screenOff();
		// The window count with the lock showing. shown - 1 then means the lock is gone, and shown
		// means it is back.
		int shown = TestSupport.windows().size();
		click(lock, R.id.emergency_call_button);
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		// The first emergency call goes off hook and back to idle, and the broadcast below then
		// puts the lock back.
		callState(TelephonyManager.CALL_STATE_IDLE);
		LocalBroadcastManager.getInstance(app).sendBroadcastSync(new Intent(TransparentLockActivity.ACTION_ADD_LOCK_VIEW));
		// The second call never goes off hook: the lock comes back after 4 s.
		click(TestSupport.windows().get(shown - 1), R.id.emergency_call_button);
		assertEquals(shown - 1, TestSupport.windows().size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(shown, TestSupport.windows().size());
		// Unlocked within the second after that, the lock is not started again.
		click(TestSupport.windows().get(shown - 1), R.id.one_btn, R.id.one_btn, R.id.one_btn, R.id.one_btn, R.id.submit_btn);
		shadowOf(app).clearNextStartedActivities();
		// One second more of looper time is past whatever delay would start the lock again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(opened());
	}

	/** Returns the number the call goes on with, null if cancelled. */
	private String dial(String number) {
		// A one-slot array, because the anonymous receiver cannot assign a local variable.
		String[] result = new String[1];
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number), null,
				new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						result[0] = getResultData();
					}
				}, null, Activity.RESULT_OK, number, null);
		ShadowLooper.idleMainLooper();
		return result[0];
	}

	private void callState(int state) {
		shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(state);
		// Draining the looper delivers the state change to the app's listeners before the test
		// asserts.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void accessCodeOpensTheAppAndCancelsTheCall() {
		// Dialling the access code returns null (the call is cancelled) and opens SplashActivity.
		assertNull(dial("5678"));
		assertEquals(SplashActivity.class.getName(), opened());
		assertEquals("5550000", dial("5550000"));
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		callState(TelephonyManager.CALL_STATE_IDLE);
		// An ordinary number is neither ended nor does it open anything, even across off hook and
		// idle.
		assertEquals(0, telephony.callsEnded);
		assertNull(opened());

		// Before setup the default code goes through, and is ended once off hook.
		prefs.setIsAppLaunched(false);
		prefs.setDialerCode("");
		prefs.setUserType(0);
		// With the app not yet launched and no code or user type set, the default code is not
		// cancelled at dial time. Only going off hook ends it, once, and opens the splash.
		assertEquals(MySharedPrefrences.DEFAULT_DIALER_CODE, dial(MySharedPrefrences.DEFAULT_DIALER_CODE));
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(1, telephony.callsEnded);
		assertEquals(SplashActivity.class.getName(), opened());
	}

	private void phoneState(String state, String number) {
		// The system broadcast for ringing or idle, carrying the caller's number.
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void pinKeysHaveTextSizesOnNarrowAndMidWidthNormalScreens() {
		// One narrow and one wider normal screen, each checked for a positive key text size.
		for (String width : new String[] { "w300dp", "w900dp" }) {
			RuntimeEnvironment.setQualifiers(width + "-normal-mdpi");
			PinLockScreenHelper helper = new PinLockScreenHelper(app);
			assertTrue(helper.getSpannableStringforPinLock(1).getSpans(0, 1, AbsoluteSizeSpan.class)[0].getSize() > 0);
			// Key 10's label is checked on its first two characters.
			assertTrue(helper.getSpannableStringforPinLock(10).getSpans(0, 2, AbsoluteSizeSpan.class)[0].getSize() > 0);
		}
	}

	@Test
	public void guestGetsNoCallFromAHiddenNumber() {
		ContactHiddenDataBean hidden = new ContactHiddenDataBean(0, 0, 1);
		hidden.setContactId(7L);
		hidden.setPhoneNumber(N);
		db.addOrUpdateContactDetails(hidden);
		// A guest unlock, so the call blocking below applies.
		click(screenOff(), R.id.two_btn, R.id.two_btn, R.id.two_btn, R.id.two_btn, R.id.submit_btn);
		idle();

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
		// A number not in the hidden contacts rings through.
		assertEquals(0, telephony.callsEnded);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, N);
		assertEquals(1, telephony.callsEnded);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		// After the call goes idle, four seconds of looper time pass before the block count and
		// the saved log are checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, prefs.getCallBlockedCount());
		assertEquals(N, db.fetchCallLogInfoBeandata().get(0).getNumber());

		// The master's unlock puts the call the guest missed on the phone's call log.
		click(screenOff(), R.id.one_btn, R.id.one_btn, R.id.one_btn, R.id.one_btn, R.id.submit_btn);
		idle();
		// The blocked call is written to the phone's own call log only when the master unlocks.
		assertEquals(1, count(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + " = ?", N));
	}

	@Test
	public void uninstallFromTheHelpPageFirstPutsHiddenItemsBack() throws Exception {
		File photo = hiddenPhoto();
		DataSetBean number = new DataSetBean();
		number.setMimeType(Phone.CONTENT_ITEM_TYPE);
		number.setData1(N);
		db.saveContactData(new RawContactsBean(), Collections.singletonList(number), 1);
		CallLogDetailsBean call = new CallLogDetailsBean();
		call.setNumber(N);
		db.savecallListDetailBeanList(call, 1);
		SMSBean sms = new SMSBean();
		sms.setNumber(N);
		sms.setBody("hello");
		// Mutable lists are passed, so the helper receives lists it can change.
		db.saveConversationBean(new ConversationBean(), new ArrayList<>(Collections.singletonList(sms)), new ArrayList<>(), 1);
		prefs.setUserType(2); // the guest unlocked last: the hidden contacts are off the phone too

		InvisibleHomeActivity home = Robolectric.buildActivity(InvisibleHomeActivity.class).setup().get();
		home.findViewById(R.id.menu_button).performClick();
		ListView menu = (ListView) home.findViewById(R.id.side_menu_list);
		// performItemClick needs an item view; one is built from the adapter for position 1, the
		// help page.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 0);
		// Runs the fragment transaction now so the page's WebView exists.
		home.getFragmentManager().executePendingTransactions();
		WebView page = find(home.findViewById(R.id.fragment_container), WebView.class);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("\"app://uninstall_request\""));
		// Returning true means the app handles the link itself, and the assertion after it shows
		// that nothing has been started yet.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://uninstall_request"));
		assertNull(shadowOf(home).getNextStartedActivity());

		// The items are put back after idling, and only then is the system asked to delete the
		// package.
		idle();
		assertArrayEquals(PHOTO, Files.readAllBytes(photo.toPath()));
		assertEquals(1, count(Data.CONTENT_URI, Phone.NUMBER + " = ?", N));
		assertEquals(1, count(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + " = ?", N));
		assertEquals(1, count(Uri.parse("content://sms"), "body = ?", "hello"));
		assertTrue(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + app.getPackageName())).filterEquals(shadowOf(home).getNextStartedActivity()));
	}
}

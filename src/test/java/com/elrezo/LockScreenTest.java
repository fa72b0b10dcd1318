package com.elrezo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.bgi.magiccode.R;
import com.elrezo.bean.CallLogDetailsBean;
import com.elrezo.bean.ContactHiddenDataBean;
import com.elrezo.bean.ConversationBean;
import com.elrezo.bean.DataSetBean;
import com.elrezo.bean.ImagePathBean;
import com.elrezo.bean.MMSBean;
import com.elrezo.bean.RawContactsBean;
import com.elrezo.bean.SMSBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.helpers.EncryptionDecryptionHelper;
import com.elrezo.recenttask.RecentActivity2;
import com.elrezo.services.LockScreenService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;
import com.elrezo.util.LockPatternUtils;
import com.elrezo.views.EmergencyCallView;
import com.elrezo.views.MaterialLockView;

/** The lock screen and its unlocks, the emergency dialler, the call receiver and the uninstall. */
@RunWith(LockScreenTest.Runner.class)
public class LockScreenTest {

	/**
	 * Loads the app's ITelephony stand-in: android-all has its own copy, which Robolectric would
	 * load first, and it has no endCall().
	 */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquireClass(ITelephony.class.getName()).build();
		}
	}

	/** The phone's telephony service, as TelephonyManager hands it out. */
	static class Phone implements ITelephony {
		int callsEnded;

		public boolean endCall() {
			callsEnded++;
			return true;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final MySharedPrefrences prefs = MySharedPrefrences.getInstance(app);
	private final PausedExecutorService background = new PausedExecutorService();
	private DatabaseHelper db;
	private final Phone phone = new Phone();
	private Activity lockActivity;

	@Before
	public void setUp() {
		// The app's database and the in-process broadcasts are process-wide singletons: each test
		// starts them afresh.
		ReflectionHelpers.setStaticField(DatabaseHelper.class, "databaseHelper", null);
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		ShadowPausedAsyncTask.overrideExecutor(background);
		TestSupport.registerProviders();
		TestSupport.grantGatePermissions();
		TelephonyManager.setupITelephonyForTest(phone);
		ShadowSettings.setCanDrawOverlays(true);
		db = DatabaseHelper.getInstance(app);
		prefs.setIsAppLaunched(true);
		prefs.setLockPasswordStyle("pin");
		prefs.setMasterPassword("1111");
		prefs.setGuestPassword("2222");
		prefs.setMasterPattern(pattern(0, 1, 2, 5));
		prefs.setGuestPattern(pattern(6, 7, 8));
		prefs.setDialerCode("5678");
		prefs.setUserType(1);
		Robolectric.setupService(LockScreenService.class);
	}

	/** Runs the app's background tasks and what they post back. */
	private void idle() {
		for (int i = 0; i < 5; i++) {
			background.runAll();
			ShadowLooper.idleMainLooper();
		}
	}

	private static char[] pattern(int... cells) {
		MaterialLockView.Cell[] drawn = new MaterialLockView.Cell[cells.length];
		for (int i = 0; i < cells.length; i++)
			drawn[i] = MaterialLockView.Cell.of(cells[i] / 3, cells[i] % 3);
		return LockPatternUtils.patternToSha1(Arrays.asList(drawn)).toCharArray();
	}

	private List<View> windows() {
		ShadowWindowManagerImpl wm = (ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE));
		return wm.getViews();
	}

	/** The screen goes off while the lock service runs; returns the overlay the lock puts up. */
	private View screenOff() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		Intent lock = shadowOf(app).getNextStartedActivity();
		assertEquals(TransparentLockActivity.class.getName(), lock.getComponent().getClassName());
		int before = windows().size();
		lockActivity = Robolectric.buildActivity(TransparentLockActivity.class, lock).setup().get();
		return windows().get(before);
	}

	private static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void click(View root, int... ids) {
		for (int id : ids) {
			View view = root.findViewById(id);
			assertTrue(view.isShown() && view.performClick());
		}
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Draws the cells (0 to 8, row by row) on the pattern lock. */
	private static void draw(View lock, int... cells) {
		MaterialLockView view = find(lock, MaterialLockView.class);
		view.layout(0, 0, 300, 300);
		long time = SystemClock.uptimeMillis();
		for (int i = 0; i < cells.length; i++) {
			float x = 50 + 100 * (cells[i] % 3), y = 50 + 100 * (cells[i] / 3);
			view.dispatchTouchEvent(MotionEvent.obtain(time, time + i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(time, time + cells.length, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** A photo the master hid: only its encrypted copy and its row are left. */
	private File hiddenPhoto(byte[] bytes) throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/a.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), bytes);
		File encrypted = new File(app.getFilesDir(), "a.data");
		EncryptionDecryptionHelper.encrypt(AppConstant.ENCRYPTION_DECRYPTION_KEY, new FileInputStream(photo), new FileOutputStream(encrypted));
		photo.delete();
		ImagePathBean bean = new ImagePathBean();
		bean.setImageId(1);
		bean.setPath(photo.getPath());
		bean.setEncryptedPath(encrypted.getPath());
		bean.setImageName("a.jpg");
		db.saveImagePathInfoBeanList(Collections.singletonList(bean));
		prefs.setIsPhotosHiddenFromGallery(true);
		return photo;
	}

	private int count(Uri uri, String selection, String... args) {
		try (Cursor cursor = app.getContentResolver().query(uri, null, selection, args, null)) {
			return cursor.getCount();
		}
	}

	@Test
	public void screenOffBringsUpTheLockInTheChosenStyle() {
		assertEquals(app.getString(R.string.enter_pin), text(screenOff(), R.id.enter_pin_tv));
		prefs.setLockPasswordStyle("pattern");
		assertTrue(find(screenOff(), MaterialLockView.class) != null);

		ShadowSettings.setCanDrawOverlays(false);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void pinUnlocksAsMasterOrGuest() throws Exception {
		byte[] bytes = "photo bytes".getBytes();
		File photo = hiddenPhoto(bytes);
		View lock = screenOff();
		click(lock, R.id.submit_btn);
		assertEquals(app.getString(R.string.PasswordEmpty), text(lock, R.id.enter_pin_tv));
		click(lock, R.id.nine_btn, R.id.nine_btn, R.id.submit_btn);
		assertEquals(app.getString(R.string.invalid_password), text(lock, R.id.enter_pin_tv));
		assertEquals("", text(lock, R.id.password_edittext));
		assertFalse(lockActivity.isFinishing());

		click(lock, R.id.one_btn, R.id.one_btn, R.id.one_btn, R.id.one_btn, R.id.submit_btn);
		assertTrue(lockActivity.isFinishing());
		idle();
		assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));

		ContentValues media = new ContentValues();
		media.put(MediaStore.Images.Media.DATA, photo.getPath());
		media.put(MediaStore.Images.Media.DISPLAY_NAME, "a.jpg");
		app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media);
		lock = screenOff();
		click(lock, R.id.two_btn, R.id.two_btn, R.id.two_btn, R.id.two_btn, R.id.submit_btn);
		assertTrue(lockActivity.isFinishing());
		assertEquals(2, prefs.getUserType());
		idle();
		assertFalse(photo.exists());
		assertEquals(0, count(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null));

		// The guest's unlock fills the recent tasks: each link starts the next, up to the 20th.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(RecentActivity2.class.getName(), next.getComponent().getClassName());
		shadowOf(app).clearNextStartedActivities();
		int links = 0;
		for (; next != null; links++) {
			app.getPackageManager().getActivityInfo(next.getComponent(), 0);
			Activity link = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).create().get();
			assertTrue(link.isFinishing());
			next = shadowOf(link).getNextStartedActivity();
		}
		assertEquals(19, links);
	}

	@Test
	public void patternUnlocksAsMasterOrGuest() {
		prefs.setLockPasswordStyle("pattern");
		View lock = screenOff();
		draw(lock, 0, 4, 8);
		assertFalse(lockActivity.isFinishing());
		assertEquals(app.getString(R.string.alp_msg_try_again), find(lock, TextView.class).getText().toString());
		draw(lock, 0, 1, 2, 5);
		assertTrue(lockActivity.isFinishing());
		assertEquals(1, prefs.getUserType());

		draw(screenOff(), 6, 7, 8);
		assertTrue(lockActivity.isFinishing());
		assertEquals(2, prefs.getUserType());
	}

	@Test
	public void forgotPasswordAsksTheSecurityQuestion() {
		prefs.setForgotPasswordSecurityQuestion("First pet?");
		prefs.setForgotPasswordSecurityAnswer("Rex");
		View lock = screenOff();
		click(lock, R.id.btn_forgot_password);
		assertEquals(View.VISIBLE, lock.findViewById(R.id.security_layout).getVisibility());
		assertEquals("First pet?", text(lock, R.id.question_text_view));
		((TextView) lock.findViewById(R.id.answer_edit_text)).setText("Tom");
		click(lock, R.id.btn_ok);
		assertEquals(app.getString(R.string.enter_correct_answer), text(lock, R.id.msg_text_view));
		assertFalse(lockActivity.isFinishing());
		assertEquals("1111", prefs.getMasterPassword());

		((TextView) lock.findViewById(R.id.answer_edit_text)).setText("Rex");
		click(lock, R.id.btn_ok);
		assertTrue(lockActivity.isFinishing());
		assertEquals("", prefs.getMasterPassword());
		assertEquals("forgotPassword", shadowOf(app).getNextStartedActivity().getStringExtra("fromWhere"));
	}

	@Test
	public void emergencyDiallerCallsTheNumberTyped() {
		prefs.setLockPasswordStyle("pattern");
		find(screenOff(), Button.class).performClick();
		EmergencyCallView dialler = (EmergencyCallView) windows().get(windows().size() - 1);
		click(dialler, R.id.call_button);
		assertEquals("Enter number", ShadowToast.getTextOfLatestToast());
		click(dialler, R.id.star_button, R.id.one_btn, R.id.two_btn, R.id.hash_btn, R.id.call_button);
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:*12%23", call.getDataString());
		assertFalse(windows().contains(dialler));
	}

	/** Dials the number; returns what the call goes on with (null: cancelled). */
	private String dial(String number) {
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
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void accessCodeOpensTheAppAndCancelsTheCall() {
		assertNull(dial("5678"));
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertEquals("5550000", dial("5550000"));
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(0, phone.callsEnded);
		assertNull(shadowOf(app).getNextStartedActivity());

		// Before setup the default code is let through, then ended once it goes off hook.
		prefs.setIsAppLaunched(false);
		prefs.setDialerCode("");
		prefs.setUserType(0);
		assertEquals(MySharedPrefrences.DEFAULT_DIALER_CODE, dial(MySharedPrefrences.DEFAULT_DIALER_CODE));
		callState(TelephonyManager.CALL_STATE_OFFHOOK);
		assertEquals(1, phone.callsEnded);
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	private void phoneState(String state, String number) {
		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void guestGetsNoCallFromAHiddenNumber() {
		ContactHiddenDataBean hidden = new ContactHiddenDataBean();
		hidden.setContactId(7L);
		hidden.setPhoneNumber("5551234");
		hidden.setUnformattedPhoneNumber("5551234");
		hidden.setCallList(1);
		db.addOrUpdateContactDetails(hidden);
		prefs.setUserType(2);

		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5550000");
		assertEquals(0, phone.callsEnded);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234");
		assertEquals(1, phone.callsEnded);
		// The phone logs the ended call and goes idle.
		ContentValues call = new ContentValues();
		call.put(CallLog.Calls.NUMBER, "5551234");
		app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, call);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, prefs.getCallBlockedCount());
		assertEquals(0, count(CallLog.Calls.CONTENT_URI, null));
		assertEquals("5551234", db.fetchCallLogInfoBeandata().get(0).getNumber());
	}

	@Test
	public void uninstallFromTheHelpPageFirstPutsHiddenItemsBack() throws Exception {
		byte[] bytes = "photo bytes".getBytes();
		File photo = hiddenPhoto(bytes);
		RawContactsBean contact = new RawContactsBean();
		contact.setContactId(7);
		DataSetBean number = new DataSetBean();
		number.setMimeType(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
		number.setData1("5551234");
		db.saveContactData(contact, Collections.singletonList(number), 1);
		CallLogDetailsBean call = new CallLogDetailsBean();
		call.setNumber("5551234");
		db.savecallListDetailBeanList(call, 1);
		ConversationBean conversation = new ConversationBean();
		conversation.setNumber("5551234");
		SMSBean sms = new SMSBean();
		sms.setNumber("5551234");
		sms.setBody("hello");
		db.saveConversationBean(conversation, new java.util.ArrayList<>(Collections.singletonList(sms)), new java.util.ArrayList<MMSBean>(), 1);
		// The guest unlocked last, so the hidden contacts are off the phone too.
		prefs.setUserType(2);

		InvisibleHomeActivity home = Robolectric.buildActivity(InvisibleHomeActivity.class).setup().get();
		home.findViewById(R.id.menu_button).performClick();
		ListView menu = (ListView) home.findViewById(R.id.side_menu_list);
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 0);
		home.getFragmentManager().executePendingTransactions();
		WebView page = find(home.findViewById(R.id.fragment_container), WebView.class);
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "app://uninstall_request"));
		assertNull(shadowOf(home).getNextStartedActivity());

		idle();
		assertArrayEquals(bytes, Files.readAllBytes(photo.toPath()));
		assertEquals(1, count(ContactsContract.Data.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", "5551234"));
		assertEquals(1, count(CallLog.Calls.CONTENT_URI, CallLog.Calls.NUMBER + " = ?", "5551234"));
		assertEquals(1, count(Uri.parse("content://sms"), "body = ?", "hello"));
		Intent uninstall = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
	}
}

package com.elrezo.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;
import com.elrezo.util.LockPatternUtils;

import java.util.Arrays;
import java.util.List;

/**
 * The pattern version of the lock overlay, shown by TransparentLockActivity when the lock style is
 * not "pin". A drawn pattern matching the master pattern unlocks as master, one matching the guest
 * pattern unlocks as guest, the same way LockScreenView does for PINs. Any other pattern is shown
 * as wrong and cleared after a second.
 */
public class LockPatternViewCustom implements View.OnClickListener {

	private final long DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW = 1000;

	private Context context;
	private MySharedPrefrences mySharedPrefrences;
	private String action;

	private View lockPatternView;
	private MaterialLockView mLockPatternView;
	private TextView mTextInfo;
	private Button emergencyCallButton;

	public LockPatternViewCustom(Context context) {
		this.context = AppUtils.getAppContextFrom(context);
		mySharedPrefrences = MySharedPrefrences.getInstance(this.context);
	}

	/**
	 * Builds the overlay: the logo, a hint, the pattern grid and an emergency call button. Only
	 * the action "invisiblelock.compare_pattern" checks drawn patterns.
	 */
	public View getLockPatternView(String action) {
		this.action = action;

		LockScreenContentView root = new LockScreenContentView(context);
		root.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setGravity(Gravity.CENTER_HORIZONTAL);
		root.addView(content, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));

		// TransparentLockActivity looks this image up by id and hides it for premium users.
		ImageView logoImageView = new ImageView(context);
		logoImageView.setId(R.id.privacy_lock_logo_image_view);
		logoImageView.setImageResource(R.drawable.lock);
		int logoSize = AppUtils.dpToPix(context, 64);
		LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(logoSize, logoSize);
		logoParams.topMargin = AppUtils.dpToPix(context, 48);
		content.addView(logoImageView, logoParams);

		mTextInfo = new TextView(context);
		mTextInfo.setTextColor(Color.WHITE);
		mTextInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		mTextInfo.setGravity(Gravity.CENTER);
		mTextInfo.setText(R.string.alp_msg_draw_pattern_to_unlock);
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.topMargin = AppUtils.dpToPix(context, 24);
		content.addView(mTextInfo, textParams);

		// A square grid as wide as most of the shorter screen side.
		mLockPatternView = new MaterialLockView(context);
		int size = AppUtils.findScreenSize(context, true) * 4 / 5;
		LinearLayout.LayoutParams patternParams = new LinearLayout.LayoutParams(size, size);
		patternParams.topMargin = AppUtils.dpToPix(context, 24);
		content.addView(mLockPatternView, patternParams);
		mLockPatternView.setInStealthMode(false);
		mLockPatternView.setOnPatternListener(mLockPatternViewListener);

		// Takes the free height, so the emergency button sits at the bottom.
		content.addView(new View(context), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

		emergencyCallButton = new Button(context);
		emergencyCallButton.setText("Emergency");
		emergencyCallButton.setTextColor(Color.WHITE);
		emergencyCallButton.setBackgroundColor(Color.TRANSPARENT);
		emergencyCallButton.setOnClickListener(this);
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.bottomMargin = AppUtils.dpToPix(context, 15);
		content.addView(emergencyCallButton, buttonParams);

		lockPatternView = root;
		return lockPatternView;
	}

	/**
	 * Stops the pending clear and the listener, and returns the overlay for the caller to take off
	 * the window.
	 */
	public View removeView() {
		if (mLockPatternView != null) {
			mLockPatternView.removeCallbacks(mLockPatternViewReloader);
			mLockPatternView.setOnPatternListener(null);
		}
		return lockPatternView;
	}

	@Override
	public void onClick(View view) {
		// Opens the emergency dialler over the lock; it calls the number typed.
		if (view == emergencyCallButton) {
			EmergencyCallView.addToWindowManager(context);
		}
	}

	private final MaterialLockView.OnPatternListener mLockPatternViewListener = new MaterialLockView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			// A clear still pending from a wrong attempt must not wipe the new drawing.
			mLockPatternView.removeCallbacks(mLockPatternViewReloader);
			mLockPatternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
			mTextInfo.setText(R.string.alp_msg_draw_pattern_to_unlock);
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mLockPatternViewReloader);
			mLockPatternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
			mTextInfo.setText(R.string.alp_msg_draw_pattern_to_unlock);
		}

		@Override
		public void onPatternCellAdded(List<MaterialLockView.Cell> pattern, String SimplePattern) {

		}

		@Override
		public void onPatternDetected(List<MaterialLockView.Cell> pattern, String SimplePattern) {
			if ("invisiblelock.compare_pattern".equals(action)) {
				doComparePattern(pattern);
			}
		}
	};

	/**
	 * clearPattern does not reset the hint, so onPatternCleared is called after it.
	 */
	private final Runnable mLockPatternViewReloader = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternViewListener.onPatternCleared();
		}
	};

	/**
	 * The master pattern is checked first, then the guest pattern, as LockScreenView checks the
	 * master PIN before the guest PIN. An unset pattern is an empty array and never matches.
	 */
	private void doComparePattern(List<MaterialLockView.Cell> pattern) {
		if (pattern == null)
			return;

		char[] drawnPattern = LockPatternUtils.patternToSha1(pattern).toCharArray();

		if (Arrays.equals(mySharedPrefrences.getMasterPattern(), drawnPattern)) {
			getUnlocker().performMasterUserFunction();
			mySharedPrefrences.setUserLogged(true);
		} else if (Arrays.equals(mySharedPrefrences.getGuestPattern(), drawnPattern)) {
			getUnlocker().performGuestUserFunction();
			mySharedPrefrences.setUserLogged(true);
		} else {
			mLockPatternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
			mTextInfo.setText(R.string.alp_msg_try_again);
			mLockPatternView.postDelayed(mLockPatternViewReloader,
					DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
		}
	}

	/**
	 * The master and guest unlock steps live in LockScreenView. Its view is never inflated here, so
	 * the two fields those steps read are filled in directly.
	 */
	private LockScreenView getUnlocker() {
		LockScreenView lockScreenView = new LockScreenView(context);
		lockScreenView.mySharedPrefrences = mySharedPrefrences;
		lockScreenView.databaseHelper = DatabaseHelper.getInstance(context);
		return lockScreenView;
	}
}

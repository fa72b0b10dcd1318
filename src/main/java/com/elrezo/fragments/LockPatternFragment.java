/*
 * Lets the user set the master or guest lock pattern, picked by the "from" argument, with the flow
 * picked by the "action" argument. In compare mode the drawn pattern is hashed with
 * LockPatternUtils.patternToSha1 and checked against the stored slot. A match switches action to
 * create mode and rebuilds the same view. In create mode a first draw is kept as a hash in
 * patternArray and a second draw must match it. The confirm button then calls savePattern, which
 * keeps the two slots different, prompts for what is still unset and starts the lock services once
 * both patterns and a dialer code exist.
 */
package com.elrezo.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.InvisibleHomeActivity;
import com.elrezo.services.LockScreenService;
import com.elrezo.services.RistrictUninstalationService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;
import com.elrezo.util.LockPatternUtils;
import com.elrezo.util.VersionUtils;
import com.elrezo.views.MaterialLockView;

import java.util.Arrays;
import java.util.List;

public class LockPatternFragment extends Fragment implements View.OnClickListener {

	/**
	 * Step the confirm button stands for: CONTINUE while the first draw is pending, DONE once a
	 * redraw is asked for.
	 */
	private enum ButtonOkCommand {

		CONTINUE, FORGOT_PATTERN, DONE
	}

	private MaterialLockView mLockPatternView;

	private TextView mTextInfo;

	private View mFooter;
	private Button mBtnCancel;
	private Button mBtnConfirm;

	/**
	 * Milliseconds before mLockPatternViewReloader resets the grid after a rejected draw, so a
	 * wrong pattern stays on screen for one second.
	 */
	private final long DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW = 1000;

	/**
	 * Set to 4 in initializeVariables, so a draw of 3 cells is rejected and a draw of 4 or more is
	 * accepted.
	 */
	private int mMinWiredDots;
	private boolean mAutoSave;
	/**
	 * Hash text of the first accepted draw, or null while no first draw exists; the second draw is
	 * compared against it.
	 */
	private char[] patternArray;
	/**
	 * Either "invisiblelock.create_pattern" or "invisiblelock.compare_pattern"; a successful
	 * compare rewrites it to the create value.
	 */
	private String action;
	private String from = "";
	private String masterPatternFlag = "";
	private MySharedPrefrences mySharedPrefrences;
	private TextView password_header_textview;
	/**
	 * Null until initializeView runs in create mode; it keeps its value across later
	 * initializeView calls, so a rebuild does not reset the step.
	 */
	private ButtonOkCommand mBtnOkCmd;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		initializeVariables();
	}

	/**
	 * Needs an arguments bundle holding "action" and "from"; both are dereferenced later without
	 * null checks.
	 */
	private void initializeVariables() {
		Bundle bundle = getArguments();
		action = bundle.getString("action");
		from = bundle.getString("from");
		mMinWiredDots = 4;

		mAutoSave = true;
		mySharedPrefrences = MySharedPrefrences
				.getInstance(getActivity().getApplicationContext());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.lock_pattern_fragment, container,
				false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);

		initializeView();

		// Only "guest" (any case) gives the guest header; every other value gives the master one.
		if (from.equalsIgnoreCase("guest")) {
			setGuestPatternView();
		} else {
			setMasterPatternView();
		}
	}

	/**
	 * Runs from onViewCreated and again after a successful compare or a rejected save. It reads
	 * the old text, enabled state and pattern before looking up the views again, so a repeat call
	 * keeps them. On the first call every field is null, so the defaults apply.
	 */
	private void initializeView() {
		CharSequence infoText = mTextInfo != null ? mTextInfo.getText() : null;
		Boolean btnOkEnabled = mBtnConfirm != null ? mBtnConfirm.isEnabled()
				: null;
		MaterialLockView.DisplayMode lastDisplayMode = mLockPatternView != null ? mLockPatternView
				.getDisplayMode() : null;
		List<MaterialLockView.Cell> lastPattern = mLockPatternView != null ? mLockPatternView
				.getPattern() : null;

		AppUtils.adjustDialogSizeForLargeScreen(getActivity().getWindow());
		View rootView = getView();
		mTextInfo = (TextView) rootView.findViewById(R.id.alp_textview_info);
		mLockPatternView = (MaterialLockView) rootView
				.findViewById(R.id.alp_view_lock_pattern);
		mFooter = rootView.findViewById(R.id.alp_viewgroup_footer);
		mBtnCancel = (Button) rootView.findViewById(R.id.alp_button_cancel);
		mBtnConfirm = (Button) rootView.findViewById(R.id.alp_button_confirm);
		password_header_textview = (TextView) rootView
				.findViewById(R.id.password_header_textview);

		password_header_textview.setOnClickListener(LockPatternFragment.this);

		// The same size is used for width and height, which keeps the grid square.
		int size = AppUtils.findScreenSize(
				getActivity().getApplicationContext(), true);
		ViewGroup.LayoutParams lp = mLockPatternView.getLayoutParams();
		lp.width = size;
		lp.height = size;
		mLockPatternView.setLayoutParams(lp);

		mLockPatternView.setPadding(0, 0, 0, 0);

		// Receive pattern notifications
		mLockPatternView.setInStealthMode(false);
		mLockPatternView.setOnPatternListener(mLockPatternViewListener);

		// Both are non-null only on a repeat call, so the first display starts empty.
		if (lastPattern != null && lastDisplayMode != null)
			mLockPatternView.setPattern(lastDisplayMode, lastPattern);

		// Only create mode wires and shows the buttons; compare mode leaves the footer as the
		// layout defines it.
		if (action.equals("invisiblelock.create_pattern")) {
			// Set buttons listener
			mBtnCancel.setOnClickListener(mBtnCancelOnClickListener);
			mBtnConfirm.setOnClickListener(mBtnConfirmOnClickListener);

			// Show buttons
			mBtnCancel.setVisibility(View.VISIBLE);
			mFooter.setVisibility(View.VISIBLE);

			// Reset info text
			if (infoText != null)
				mTextInfo.setText(infoText);
			else
				mTextInfo.setText(R.string.alp_msg_draw_an_unlock_pattern);

			// Change OK button
			if (mBtnOkCmd == null)
				mBtnOkCmd = ButtonOkCommand.CONTINUE;
			// FORGOT_PATTERN falls to default and leaves the button text unchanged.
			switch (mBtnOkCmd) {
			case CONTINUE:
				mBtnConfirm.setText(R.string.alp_cmd_continue);
				break;
			case DONE:
				mBtnConfirm.setText(R.string.alp_cmd_confirm);
				break;
			default:
				break;
			}

			if (btnOkEnabled != null)
				mBtnConfirm.setEnabled(btnOkEnabled);

		} else if (action.equals("invisiblelock.compare_pattern")) {
			// The old-pattern prompt is used only when no earlier text was captured.
			if (TextUtils.isEmpty(infoText)) {
				mTextInfo.setText(R.string.drawOld_pattern);
			} else
				mTextInfo.setText(infoText);
		}
	}

	@Override
	public void onClick(View v) {
		// The header tap goes back to tab 9; the host must be an InvisibleHomeActivity or the cast
		// throws ClassCastException.
		switch (v.getId()) {
		case R.id.password_header_textview:
			((InvisibleHomeActivity) getActivity())
					.updateTabfromInnerFragments(9);
			break;

		default:
			break;
		}

	}

	private final MaterialLockView.OnPatternListener mLockPatternViewListener = new MaterialLockView.OnPatternListener() {

		@Override
		public void onPatternStart() {
			// Cancelling the pending reset keeps a reload scheduled after a wrong draw from wiping
			// the pattern now being drawn.
			mLockPatternView.removeCallbacks(mLockPatternViewReloader);
			mLockPatternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);

			if ("invisiblelock.compare_pattern".equals(action))
				mTextInfo.setText(R.string.alp_msg_draw_pattern_to_unlock);
		}

		@Override
		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mLockPatternViewReloader);

			// A cleared grid in create mode disables confirm, and the prompt follows the step: a
			// first draw for CONTINUE, a redraw otherwise.
			if ("invisiblelock.create_pattern".equals(action)) {
				mLockPatternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
				mBtnConfirm.setEnabled(false);
				if (mBtnOkCmd == ButtonOkCommand.CONTINUE)
					mTextInfo.setText(R.string.alp_msg_draw_an_unlock_pattern);
				else
					mTextInfo.setText(R.string.alp_msg_redraw_pattern_to_confirm);
			} else if ("invisiblelock.compare_pattern".equals(action)) {
				mLockPatternView.setDisplayMode(MaterialLockView.DisplayMode.Correct);
				mTextInfo.setText(R.string.alp_msg_draw_pattern_to_unlock);
			}
		}

		// Individual cells are ignored; only the finished pattern in onPatternDetected is acted
		// on.
		@Override
		public void onPatternCellAdded(List<MaterialLockView.Cell> pattern,
				String solutionPattern) {

		}

		@Override
		public void onPatternDetected(List<MaterialLockView.Cell> pattern,
				String solutionPattern) {
			if ("invisiblelock.create_pattern".equals(action)) {
				doCheckAndCreatePattern(pattern);
			} else if ("invisiblelock.compare_pattern".equals(action)) {
				doComparePattern(pattern);
			}

		}
	};

	private final View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mLockPatternView.clearPattern();
			// Dropping the first-draw hash means the next draw starts a fresh create sequence.
			patternArray = null;
			((InvisibleHomeActivity) getActivity())
					.updateTabfromInnerFragments(9);
		}
	};

	/**
	 * With CONTINUE this moves to DONE and clears the grid but keeps patternArray, so the next
	 * draw is checked against it. With DONE it saves patternArray when mAutoSave is true.
	 */
	private final View.OnClickListener mBtnConfirmOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if ("invisiblelock.create_pattern".equals(action)) {
				if (mBtnOkCmd == ButtonOkCommand.CONTINUE) {
					mBtnOkCmd = ButtonOkCommand.DONE;
					mLockPatternView.clearPattern();
					mTextInfo
							.setText(R.string.alp_msg_redraw_pattern_to_confirm);
					mBtnConfirm.setText(R.string.alp_cmd_confirm);
					mBtnConfirm.setEnabled(false);
				} else {
					if (mAutoSave) {
						savePattern(patternArray);
					}
				}
			}
		}
	};

	/**
	 * A match moves the same fragment into create mode. A mismatch shows the Wrong state and
	 * schedules a reset after DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW. A null stored pattern always
	 * counts as a mismatch.
	 */
	private void doComparePattern(List<MaterialLockView.Cell> pattern) {
		if (pattern != null) {
			boolean okey = false;
			if ("invisiblelock.compare_pattern".equals(action)) {
				char[] currentPattern;
				// Here only "master" (any case) reads the master slot; any other value reads the
				// guest slot.
				if (from.equalsIgnoreCase("master")) {
					currentPattern = mySharedPrefrences.getMasterPattern();
				} else {
					currentPattern = mySharedPrefrences.getGuestPattern();
				}

				if (currentPattern != null) {
					// Hashes are compared character by character, so the same cells in the same
					// order give equal arrays.
					okey = Arrays.equals(currentPattern, LockPatternUtils
							.patternToSha1(pattern).toCharArray());
				} else {
					okey = false;
				}
			}
			if (okey) {
				action = "invisiblelock.create_pattern";

				mLockPatternView.clearPattern();
				patternArray = null;
				initializeView();
			} else {
				Toast.makeText(getActivity(), R.string.oldPattern_notCorrect,
						Toast.LENGTH_SHORT).show();
				mLockPatternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);

				mTextInfo.setText(R.string.alp_msg_try_again);
				mLockPatternView.postDelayed(mLockPatternViewReloader,
						DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
			}
		}
	}

	/**
	 * Calls onPatternCleared directly after clearing, so text, display mode and button state reset
	 * as if the user had cleared the grid.
	 */
	private final Runnable mLockPatternViewReloader = new Runnable() {
		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternViewListener.onPatternCleared();
		}
	};

	/**
	 * Example with mMinWiredDots 4: a 3-cell draw shows Wrong and the "connect 4 dots" plural,
	 * then resets after one second. A first valid draw stores its hash and enables Continue. A
	 * later draw is compared with that hash: a match enables confirm, and a mismatch shows Wrong
	 * and resets while keeping patternArray for another try.
	 */
	private void doCheckAndCreatePattern(List<MaterialLockView.Cell> pattern) {
		if (pattern.size() < mMinWiredDots) {
			mLockPatternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);

			mTextInfo.setText(getActivity().getResources().getQuantityString(
					R.plurals.alp_pmsg_connect_x_dots, mMinWiredDots,
					mMinWiredDots));
			mLockPatternView.postDelayed(mLockPatternViewReloader,
					DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
		} else {
			if (patternArray != null) {
				boolean okey = Arrays.equals(patternArray, LockPatternUtils
						.patternToSha1(pattern).toCharArray());
				if (okey) {
					mTextInfo
							.setText(R.string.alp_msg_your_new_unlock_pattern);
					mBtnConfirm.setEnabled(true);

					// The pattern is stored here as soon as the second draw matches, before Done
					// is pressed, unless it is the other slot's pattern. Any "from" other than
					// "guest" writes the master slot.
					if (!from.equals("guest")) {
						// String.valueOf on a char array yields its contents, so this compares the
						// hash text with the other slot's stored pattern.
						if (!String.valueOf(mySharedPrefrences.getGuestPattern()).equals(String.valueOf(patternArray)))
							mySharedPrefrences.setMasterPattern(patternArray);
					} else if (!String.valueOf(mySharedPrefrences.getMasterPattern()).equals(String.valueOf(patternArray))) {
						mySharedPrefrences.setGuestPattern(patternArray);
					}
				} else {
					mTextInfo.setText(R.string.alp_msg_redraw_pattern_to_confirm);
					mBtnConfirm.setEnabled(false);
					mLockPatternView.setDisplayMode(MaterialLockView.DisplayMode.Wrong);
					mLockPatternView.postDelayed(mLockPatternViewReloader,
							DELAY_TIME_TO_RELOAD_LOCK_PATTERN_VIEW);
				}
			} else {
				patternArray = LockPatternUtils.patternToSha1(pattern)
						.toCharArray();
				String.copyValueOf(patternArray);
				mTextInfo.setText(R.string.alp_msg_pattern_recorded);
				mBtnConfirm.setEnabled(true);
			}
		}
	}

	/**
	 * masterPatternFlag "1" makes savePattern write the master slot.
	 */
	private void setMasterPatternView() {
		masterPatternFlag = "1";
		password_header_textview.setText(R.string.master_pattern);
	}

	/**
	 * masterPatternFlag "0" makes savePattern write the guest slot.
	 */
	private void setGuestPatternView() {
		masterPatternFlag = "0";
		password_header_textview.setText(R.string.guest_pattern);
	}

	/**
	 * Master and guest patterns must differ. If they are the same, the slot being set is blanked
	 * to an empty array, a fresh screen for that slot opens and nothing else runs.
	 */
	private void savePattern(char[] patternArray) {
		InvisibleHomeActivity activity = (InvisibleHomeActivity) getActivity();
		// The hash is compared as a String against the other slot to keep master and guest
		// different.
		String patternString = String.valueOf(patternArray);
		if (masterPatternFlag.equals("1")) {
			if (String.valueOf(mySharedPrefrences.getGuestPattern()).equals(
					patternString)) {
				Toast.makeText(getActivity(), R.string.pattern_same,
						Toast.LENGTH_SHORT).show();
				// A fresh master screen, as for the guest below, so the first draw is asked again.
				((InvisibleHomeActivity) getActivity())
						.updateTabfromInnerFragments(3);
				mySharedPrefrences.setMasterPattern("".toCharArray());
				mLockPatternView.clearPattern();
				initializeView();
				return;
			} else {
				mySharedPrefrences.setMasterPattern(patternArray);
				Toast.makeText(getActivity(),
						R.string.patternSetSuccessfully, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			if (String.valueOf(mySharedPrefrences.getMasterPattern()).equals(
					String.valueOf(patternArray))) {
				Toast.makeText(getActivity(), R.string.pattern_same,
						Toast.LENGTH_SHORT).show();
				((InvisibleHomeActivity) getActivity())
						.updateTabfromInnerFragments(4);
				mySharedPrefrences.setGuestPattern("".toCharArray());
				mLockPatternView.clearPattern();
				initializeView();
				return;
			} else {
				mySharedPrefrences.setGuestPattern(patternArray);
				Toast.makeText(getActivity(),
						R.string.patternSetSuccessfully, Toast.LENGTH_SHORT)
						.show();
			}
		}
		// After a save, exactly one of three follow-ups runs. Only master set: ask for the guest
		// pattern. Only guest set: ask for the master pattern. Both set with no dialer code: flag
		// the first passcode, store the style "pattern" and open tab 10.
		if (!String.valueOf(mySharedPrefrences.getMasterPattern()).equals("")
				&& String.valueOf(mySharedPrefrences.getGuestPattern()).equals(
						"")) {
			Toast.makeText(getActivity(), R.string.fill_guest_pattern,
					Toast.LENGTH_SHORT).show();
			// The dialog appears only when a lock style is stored and it differs from the chosen
			// pattern style.
			if ((!mySharedPrefrences.getChooseLockPatternStyle().equals(
					mySharedPrefrences.getLockPasswordStyle()))
					&& (!mySharedPrefrences.getLockPasswordStyle().equals(""))) {
				openAlertDialog();
			}
			activity.updateTabfromInnerFragments(9);
		} else if (!String.valueOf(mySharedPrefrences.getGuestPattern())
				.equals("")
				&& String.valueOf(mySharedPrefrences.getMasterPattern()).equals(
						"")) {
			Toast.makeText(getActivity(), R.string.fill_master_pattern,
					Toast.LENGTH_SHORT).show();
			if ((!mySharedPrefrences.getChooseLockPatternStyle().equals(
					mySharedPrefrences.getLockPasswordStyle()))
					&& (!mySharedPrefrences.getLockPasswordStyle().equals(""))) {
				openAlertDialog();
			}
			activity.updateTabfromInnerFragments(9);
		} else if (mySharedPrefrences.getDialerCode().equals("")) {
			mySharedPrefrences.setIsFirstPassCode(true);
			mySharedPrefrences.setLockPasswordStyle("pattern");
			activity.updateTabfromInnerFragments(10);
			Toast.makeText(getActivity(), R.string.fill_passcode,
					Toast.LENGTH_SHORT).show();
		}

		// Once both patterns are stored, the master and guest passwords are blanked.
		if (!String.valueOf(mySharedPrefrences.getMasterPattern()).equals("")
				&& !String.valueOf(mySharedPrefrences.getGuestPattern())
						.equals("")) {
			clearPinLocks();
		}

		// Example: guest saved earlier, master saved now and a dialer code present, so the
		// passwords are blanked above and then the app is launched.
		if (!String.valueOf(mySharedPrefrences.getMasterPattern()).equals("")
				&& !String.valueOf(mySharedPrefrences.getGuestPattern())
						.equals("")
				&& !mySharedPrefrences.getDialerCode().equals("")) {
			launchApplication();
		}

	}

	private void clearPinLocks() {
		mySharedPrefrences.setMasterPassword("");
		mySharedPrefrences.setGuestPassword("");

	}

	/**
	 * Marks the app launched with pattern style and asks the host to show its first fragment.
	 * LockScreenService starts only if it is not running and the app is enabled.
	 * RistrictUninstalationService starts if not running. The user type becomes MASTER and both
	 * passwords are blanked.
	 */
	public void launchApplication() {
		mySharedPrefrences.setIsAppLaunched(true);
		mySharedPrefrences.setLockPasswordStyle("pattern");
		((InvisibleHomeActivity) getActivity()).setupFisrtFragment();

		if (!AppUtils.checkIsLockScreenServiceRunning(getActivity())
				&& MySharedPrefrences.getInstance(
						getActivity().getApplicationContext()).isAppEnabled()) {
			getActivity().startService(
					new Intent(getActivity(), LockScreenService.class));
		}

		if (!AppUtils
				.checkIsRistrictUninstalationServiceRunning(getActivity())) {
			getActivity().startService(
					new Intent(getActivity(), RistrictUninstalationService.class));
		}
		mySharedPrefrences.setUserType(AppConstant.MASTER);

		mySharedPrefrences.setMasterPassword("");
		mySharedPrefrences.setGuestPassword("");
	}

	@SuppressLint("InflateParams")
	private void openAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(null);
		// AlertDialog.Builder.setView(int) exists only from API 21, so older versions inflate the
		// layout themselves.
		if (VersionUtils.hasLollipop())
			builder.setView(R.layout.one_btn_dialog);
		else {
			View view = getActivity().getLayoutInflater().inflate(
					R.layout.one_btn_dialog, null);
			builder.setView(view);
		}
		final AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);

		// The message text and button exist only once the dialog is shown, so they are set up in
		// onShow.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				final AlertDialog alertDialog = (AlertDialog) dialog;
				TextView messageTv = (TextView) alertDialog
						.findViewById(R.id.message_text_view);
				messageTv.setText(R.string.set_both_pattern);
				View button = alertDialog.findViewById(R.id.ok_button);
				// The tag carries the dialog so the click handler can dismiss it without a
				// captured reference.
				button.setTag(alertDialog);
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog alertDialog = (AlertDialog) v.getTag();
						alertDialog.dismiss();
					}
				});
			}
		});
		alertDialog.show();
	}
}

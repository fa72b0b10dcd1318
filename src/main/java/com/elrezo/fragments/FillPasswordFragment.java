/*
 * Lets the user set the master or the guest password, chosen by the "from" argument, and drives
 * first-time setup from there. Submit validates both fields, rejects a password equal to the other
 * user's, and stores it. It then picks the next step from which values are still empty: the
 * missing password (index 9), or, when no dialer code exists, index 10 with pin as the lock style.
 * Once both passwords exist the master and guest patterns are cleared. Once the dialer code also
 * exists, launchApplication marks the app launched, starts the lock and uninstall services, and
 * makes the user master.
 */
package com.elrezo.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.InvisibleHomeActivity;
import com.elrezo.services.LockScreenService;
import com.elrezo.services.RistrictUninstalationService;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;
import com.elrezo.util.AppUtils;
import com.elrezo.util.VersionUtils;

/***************************************************************
 * Fragment to Set Up Master and Guest Password for the Application
 *
 ****************************************************************/
public class FillPasswordFragment extends Fragment implements OnClickListener {

	private MySharedPrefrences mySharedPrefrences;
	private TextView passwordHeaderTextView;
	private Button submitButton;
	/**
	 * "1" means the master password is being set and "0" the guest password; the view setup
	 * methods set it and savePassword reads it.
	 */
	private String masterPasswordFlag = "";
	private String from = "";
	private EditText passwordEditText, confirmPasswordEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mySharedPrefrences = MySharedPrefrences.getInstance(getActivity());
		// The fragment needs arguments with a "from" string: "guest" selects the guest form and
		// any other value selects the master form.
		from = getArguments().getString("from");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.password_fill_layout,
				container, false);
		AppUtils.hideKeyboard(getActivity());
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		passwordHeaderTextView = (TextView) view
				.findViewById(R.id.password_header_textview);
		submitButton = (Button) view.findViewById(R.id.submit_button);
		passwordEditText = (EditText) view
				.findViewById(R.id.password_edit_text);
		confirmPasswordEditText = (EditText) view
				.findViewById(R.id.confirm_password_edit_text);
		submitButton.setOnClickListener(this);

		// The check below runs last, so the header and flag it sets are the ones that stay.
		setUpClickedView();
		setPasswordView();

		if (from.equals("guest")) {
			setGuestPasswordView();
		} else {
			setMasterPasswordView();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_button:
			savePassword();
			break;
		case R.id.password_header_textview:
			((InvisibleHomeActivity) getActivity())
					.updateTabfromInnerFragments(9);
			break;

		default:
			break;
		}

	}

	/**
	 * Method to Save Master and Guest Passwords
	 */
	private void savePassword() {
		// Nothing is saved unless both fields are non-blank, match, and hold at least four
		// characters.
		if (checkForEmptyData(masterPasswordFlag)) {
			InvisibleHomeActivity activity = ((InvisibleHomeActivity) getActivity());
			// Both stored passwords are read first; the one just saved then replaces its local
			// copy so that the next-step checks see the new value.
			String masterPwd = mySharedPrefrences.getMasterPassword();
			String guestPwd = mySharedPrefrences.getGuestPassword();
			String pwd;
			if (masterPasswordFlag.equals("1")) {
				pwd = passwordEditText.getText().toString();
				// A password equal to the other user's is rejected, both fields are cleared, and
				// nothing is stored.
				if (guestPwd.equals(pwd)) {
					Toast.makeText(getActivity(), R.string.password_same,
							Toast.LENGTH_SHORT).show();
					clearEditText();
					return;
				} else {
					mySharedPrefrences.setMasterPassword(pwd);
					masterPwd = pwd;
					Toast.makeText(getActivity(),
							R.string.passwordSetSuccessfully, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				pwd = passwordEditText.getText().toString();
				if (masterPwd.equals(pwd)) {
					Toast.makeText(getActivity(), R.string.password_same,
							Toast.LENGTH_SHORT).show();
					clearEditText();
					return;
				} else {
					mySharedPrefrences.setGuestPassword(pwd);
					guestPwd = pwd;
					Toast.makeText(getActivity(),
							R.string.passwordSetSuccessfully, Toast.LENGTH_SHORT)
							.show();

				}
			}

			// Example: the master was just set and the guest is still empty. This shows a guest
			// prompt, opens the dialog if the chosen lock style differs from a non-empty stored
			// one, and switches to index 9.
			if (!masterPwd.equals("") && guestPwd.equals("")) {
				Toast.makeText(getActivity(), R.string.fill_guest_password,
						Toast.LENGTH_SHORT).show();
				if (!mySharedPrefrences.getChooseLockPatternStyle().equals(
						mySharedPrefrences.getLockPasswordStyle())
						&& !mySharedPrefrences.getLockPasswordStyle().equals("")) {
					openAlertDialog();
				}

				activity.updateTabfromInnerFragments(9);
				clearEditText();

			} else if (!guestPwd.equals("") && masterPwd.equals("")) {
				if (!mySharedPrefrences.getChooseLockPatternStyle().equals(
						mySharedPrefrences.getLockPasswordStyle())
						&& !mySharedPrefrences.getLockPasswordStyle().equals("")) {
					openAlertDialog();
				}
				Toast.makeText(getActivity(), R.string.fill_master_password,
						Toast.LENGTH_SHORT).show();
				activity.updateTabfromInnerFragments(9);
				clearEditText();

			} else if (mySharedPrefrences.getDialerCode().equals("")) {
				mySharedPrefrences.setIsFirstPassCode(true);
				mySharedPrefrences.setLockPasswordStyle("pin");
				activity.updateTabfromInnerFragments(10);
				Toast.makeText(getActivity(), R.string.fill_passcode,
						Toast.LENGTH_SHORT).show();
				clearEditText();
			}

			// Runs after whichever branch above ran, independently of them.
			if (!masterPwd.equals("") && !guestPwd.equals("")) {
				clearPatternLocks();
			}

			// In this fragment this is the only call to launchApplication; it runs on every save
			// once both passwords and the dialer code exist.
			if (!masterPwd.equals("") && !guestPwd.equals("")
					&& !mySharedPrefrences.getDialerCode().equals("")) {
				launchApplication();
			}
		}
	}

	/**
	 * To Clear Pattern Locks of Master and Guest User
	 */
	private void clearPatternLocks() {
		mySharedPrefrences.setMasterPattern("".toCharArray());
		mySharedPrefrences.setGuestPattern("".toCharArray());
	}

	/**
	 * Method to Check If Editext is Empty
	 * 
	 * @param masterPasswordFlag
	 * @return
	 */
	private boolean checkForEmptyData(String masterPasswordFlag) {
		boolean valid = false;
		// Checks run in order and stop at the first failure, each with its own toast. Comparison
		// and length use trimmed text, while savePassword stores the untrimmed text.
		if (confirmPasswordEditText.getText().toString().trim().equals("")) {
			Toast.makeText(getActivity(), R.string.confirmPasswordEmpty,
					Toast.LENGTH_SHORT).show();

		} else if (passwordEditText.getText().toString().trim().equals("")) {
			if (mySharedPrefrences.getIsAppLaunched()) {
				Toast.makeText(getActivity(), R.string.NewPasswordEmpty,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getActivity(), R.string.PasswordEmpty,
						Toast.LENGTH_SHORT).show();
			}

		}

		else if (!confirmPasswordEditText.getText().toString().trim()
				.equals(passwordEditText.getText().toString().trim())) {
			Toast.makeText(getActivity(), R.string.passwordMismatch,
					Toast.LENGTH_SHORT).show();
			clearEditText();
		} else if (passwordEditText.getText().toString().trim().length() < 4) {
			Toast.makeText(getActivity(), R.string.password_length,
					Toast.LENGTH_SHORT).show();
			clearEditText();
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * To Setup View According to Users Preference
	 */
	private void setUpClickedView() {
		if (from.equals(1)) {
			setPasswordView();
			setMasterPasswordView();
		} else {
			setPasswordView();
			setGuestPasswordView();
		}
	}

	/**
	 * To Setup Password View
	 */
	private void setPasswordView() {

		passwordHeaderTextView.setOnClickListener(this);

		// The hint is set only when neither password exists; otherwise both fields are emptied.
		if (mySharedPrefrences.getMasterPassword().equals("")
				&& mySharedPrefrences.getGuestPassword().equals("")) {
			passwordEditText.setHint(R.string.Password);
		} else {
			passwordEditText.setText("");
			confirmPasswordEditText.setText("");
		}
	}

	/**
	 * To Setup Master Password View
	 */
	private void setMasterPasswordView() {
		masterPasswordFlag = "1";
		passwordHeaderTextView.setText(R.string.masterPassword);
	}

	/**
	 * To Setup Guest Password View
	 */
	private void setGuestPasswordView() {
		masterPasswordFlag = "0";
		passwordHeaderTextView.setText(R.string.guestPassword);
	}

	/**
	 * To Clear Edit Text
	 */
	private void clearEditText() {
		passwordEditText.setText("");
		confirmPasswordEditText.setText("");
	}

	/**
	 * To Launch the Application After Setting Master Password, Guest
	 * Password, and Unlock Code
	 */
	public void launchApplication() {
		mySharedPrefrences.setIsAppLaunched(true);
		mySharedPrefrences.setLockPasswordStyle("pin");
		
		((InvisibleHomeActivity) getActivity()).setupFisrtFragment();
		// Each service starts only if it is not already running, and the lock service also needs
		// the app to be enabled.
		if (!AppUtils
				.checkIsLockScreenServiceRunning(getActivity())) {

			if (mySharedPrefrences.isAppEnabled())
				getActivity().startService(
						new Intent(getActivity(),
								LockScreenService.class));
		}
		if (!AppUtils
				.checkIsRistrictUninstalationServiceRunning(getActivity())) {

			getActivity()
					.startService(
							new Intent(getActivity(),
									RistrictUninstalationService.class));
		}

		// The session user becomes master, and both patterns are emptied as clearPatternLocks
		// does.
		mySharedPrefrences.setUserType(AppConstant.MASTER);
		mySharedPrefrences.setMasterPattern("".toCharArray());
		mySharedPrefrences.setGuestPattern("".toCharArray());
	}

	/**
	 * Method to Show Custom Alert Dialog 
	 */
	@SuppressLint("InflateParams")
	private void openAlertDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(null);

		// From Lollipop on the builder inflates the layout from its resource id; earlier versions
		// inflate it here with no parent.
		if (VersionUtils.hasLollipop()) {
			builder.setView(R.layout.one_btn_dialog);
		} else {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View dialoglayout = inflater.inflate(R.layout.one_btn_dialog, null);
			builder.setView(dialoglayout);
		}

		final AlertDialog alertDialog = builder.create();
		// Back and outside touches are ignored, so only the OK button closes the dialog.
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				AlertDialog loadedDialog = (AlertDialog) dialog;

				// The views are looked up in onShow, when the dialog's layout is in place. The
				// dialog is stored as the button's tag so that the click listener can dismiss it.
				TextView messageHeading = (TextView) loadedDialog
						.findViewById(R.id.message_text_view);
				messageHeading.setText(R.string.set_both_password);

				View button = loadedDialog.findViewById(R.id.ok_button);
				button.setTag(loadedDialog);
				button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						AlertDialog dialog = (AlertDialog) v.getTag();
						dialog.dismiss();
					}
				});

			}
		});
		alertDialog.show();
	}

}

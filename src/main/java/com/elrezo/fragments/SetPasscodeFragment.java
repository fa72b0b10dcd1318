package com.elrezo.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * Screen for creating or changing the dialer access code. After saving, it checks the stored
 * master and guest credentials and either finishes setup or sends the user to bottom tab 3.
 */
public class SetPasscodeFragment extends Fragment implements View.OnClickListener {
    protected Button submitButton;
    protected TextView passwordHeaderTextView;
    protected EditText passCodeEditText;
    protected EditText oldPassCodeEditText;
    protected EditText confirmPassCodeEditText;
    protected MySharedPrefrences mySharedPrefrences;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set in onAttach so it exists before updateViews reads it from onViewCreated.
        mySharedPrefrences = MySharedPrefrences.getInstance(activity
                .getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.set_passcode_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        passwordHeaderTextView = (TextView) view
                .findViewById(R.id.password_header_textview);
        submitButton = (Button) view.findViewById(R.id.submit_button);
        passCodeEditText = (EditText) view.findViewById(R.id.passcode_edit_text);
        oldPassCodeEditText = (EditText) view.findViewById(R.id.old_passcode_edit_text);

        confirmPassCodeEditText = (EditText) view
                .findViewById(R.id.confirm_passcode_edit_text);
        TextView textView = (TextView) view.findViewById(R.id.lock_description_text_view);
        String message = "The only way to gain access to the Privacy Lock App is to \"call\" this code on your \"Phone\" screen using your dialer pad. Privacy lock does not have an app icon that's viewable on your phone.";
        textView.setText(message);
        submitButton.setOnClickListener(this);
        passwordHeaderTextView.setOnClickListener(this);
        // Must run after the views are bound. It decides whether the old-code field is visible,
        // and that visibility gates the old-code checks in checkForEmptyData.
        updateViews();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppUtils.hideKeyboard(getActivity());

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit_button:
                // The confirmation dialog, and so any save, is reached only when every field
                // passes validation.
                if (checkForEmptyData()) {
                    SetPasscodeFragment.this.showConfirmationDialog();
                }
                break;

            case R.id.password_header_textview:
                onPasswordHeaderClick();
                break;
        }
    }

    private void showConfirmationDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(null);
        // builder.setView(int) exists only from API 21, so older versions inflate the layout by
        // hand.
        if (VersionUtils.hasLollipop()) {
            builder.setView(R.layout.one_btn_dialog);
        } else {
            View v = getActivity().getLayoutInflater().inflate(R.layout.one_btn_dialog, null);
            builder.setView(v);
        }

        AlertDialog dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Views from a layout set on the builder exist only once the dialog is shown. That is why
        // the message and button are looked up here rather than after create().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                AlertDialog alertDialog = (AlertDialog) dialog;
                TextView textView = (TextView) alertDialog.findViewById(R.id.message_text_view);
                textView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                String text = "Are you sure you understand that the app access code you just created is the only way to open Privacy Lock App?  Privacy Lock does not have an icon on your app screen.";
                textView.setText(text);

                final Button okButton = (Button) alertDialog.findViewById(R.id.ok_button);
                okButton.setText("I Understand");
                // The dialog is kept as the button's tag so the click handler can dismiss that
                // same instance.
                okButton.setTag(alertDialog);

                okButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        AlertDialog alertDialog = (AlertDialog) view.getTag();
                        alertDialog.dismiss();
                        // The stored lock style picks the save path. Any value other than "pin" or
                        // "pattern" (ignoring case) goes to saveCodeFirst.
                        if (mySharedPrefrences.getLockPasswordStyle().equalsIgnoreCase("pin")) {
                            saveCodeWithPin();
                        } else if (mySharedPrefrences.getLockPasswordStyle().equalsIgnoreCase("pattern")) {
                            saveCodeWithPattern();
                        } else {
                            saveCodeFirst();
                        }
                    }
                });
            }
        });
        dialog.show();
    }

    protected void onPasswordHeaderClick() {
        ((InvisibleHomeActivity) getActivity()).updateTabOnBottomMenuClick(3);

    }

    protected void updateViews() {
        // An empty stored dialer code means no code exists yet. The old-code field is then GONE
        // and the header reads as creating rather than changing.
        boolean isOldPasscodeEmpty = mySharedPrefrences.getDialerCode().equals("");
        oldPassCodeEditText.setVisibility(isOldPasscodeEmpty ? View.GONE : View.VISIBLE);
        passwordHeaderTextView.setText(isOldPasscodeEmpty ? "Create New App Access code" : "Change App Access Code");
    }

    /**
     * Saves the code, then requires both master and guest patterns. If either is empty, the user
     * goes to tab 3 and the fields are cleared. Otherwise setup finishes and the style is fixed to
     * "pattern".
     */
    protected void saveCodeWithPattern() {
        InvisibleHomeActivity activity = (InvisibleHomeActivity) getActivity();
        // The write and success toast happen only when the code changed, so re-entering the
        // current code stores nothing.
        if (!mySharedPrefrences.getDialerCode().equals(
                passCodeEditText.getText().toString())) {
            mySharedPrefrences.setDialerCode(passCodeEditText.getText().toString());
            Toast.makeText(getActivity(), R.string.passcodeSetSuccessfully, Toast.LENGTH_SHORT).show();

        }
        boolean isMasterPasswordEmpty = String.valueOf(mySharedPrefrences.getMasterPattern())
                .equals("");
        boolean isGuestPasswordEmpty = String.valueOf(mySharedPrefrences.getGuestPattern())
                .equals("");
        String errorString = null;
        // Both-empty and master-only-empty both ask for the master first. Only a missing guest
        // alone asks for the guest.
        if (isMasterPasswordEmpty && !isGuestPasswordEmpty) {
            errorString = activity.getResources().getString(
                    R.string.fill_master_password);
        } else if (!isMasterPasswordEmpty && isGuestPasswordEmpty) {
            errorString = activity.getResources().getString(
                    R.string.fill_guest_password);
        } else if (isMasterPasswordEmpty && isGuestPasswordEmpty) {
            errorString = activity.getResources().getString(
                    R.string.fill_master_password);
        }

        if (null != errorString) {
            activity.updateTabOnBottomMenuClick(3);
            Toast.makeText(getActivity(), errorString, Toast.LENGTH_SHORT).show();
            clearEditText();
        } else if (!String.valueOf(mySharedPrefrences.getMasterPattern()).equals("")
                && !String.valueOf(mySharedPrefrences.getGuestPattern()).equals("")
                && !mySharedPrefrences.getDialerCode().equals("")) {
            // Same steps as launchApplication, except the style is set to "pattern" here instead
            // of being derived.
            mySharedPrefrences.setIsAppLaunched(true);
            activity.setupFisrtFragment();
            // if service is not running then it will start the service
            if (!AppUtils.checkIsLockScreenServiceRunning(getActivity()) && MySharedPrefrences.getInstance(getActivity().getApplicationContext()).isAppEnabled())
                getActivity().startService(
                        new Intent(getActivity(), LockScreenService.class));
            if (!AppUtils.checkIsRistrictUninstalationServiceRunning(getActivity()))
                getActivity().startService(new Intent(getActivity(),
                        RistrictUninstalationService.class));
            mySharedPrefrences.setLockPasswordStyle("pattern");
            mySharedPrefrences.setUserType(AppConstant.MASTER);

        }
    }

    /**
     * PIN variant of saveCodeWithPattern. It checks the master and guest passwords and finishes
     * through launchApplication, which derives the style itself.
     */
    protected void saveCodeWithPin() {
        InvisibleHomeActivity activity = (InvisibleHomeActivity) getActivity();
        if (!mySharedPrefrences.getDialerCode().equals(
                passCodeEditText.getText().toString())) {
            mySharedPrefrences.setDialerCode(passCodeEditText.getText().toString());
            Toast.makeText(getActivity(), R.string.passcodeSetSuccessfully, Toast.LENGTH_SHORT).show();

        }
        boolean isMasterPasswordEmpty = mySharedPrefrences.getMasterPassword()
                .equals("");
        boolean isGuestPasswordEmpty = mySharedPrefrences.getGuestPassword()
                .equals("");
        String errorString = null;
        if (isMasterPasswordEmpty && !isGuestPasswordEmpty) {
            errorString = activity.getResources().getString(
                    R.string.fill_master_password);
        } else if (!isMasterPasswordEmpty && isGuestPasswordEmpty) {
            errorString = activity.getResources().getString(
                    R.string.fill_guest_password);
        } else if (isGuestPasswordEmpty && isMasterPasswordEmpty) {
            errorString = activity.getResources().getString(
                    R.string.fill_master_password);
        }

        if (null != errorString) {
            activity.updateTabOnBottomMenuClick(3);
            Toast.makeText(activity, errorString, Toast.LENGTH_SHORT)
                    .show();
            clearEditText();
        } else if (!isMasterPasswordEmpty
                && !isGuestPasswordEmpty
                && !mySharedPrefrences.getDialerCode().equals("")) {
            launchApplication();
        }
    }

    /**
     * Reached when no known lock style is stored. It always overwrites the code, then finishes
     * with whichever credential pair is complete, PIN before pattern. If neither pair is complete
     * it goes to tab 3 without clearing the fields.
     */
    protected void saveCodeFirst() {
        mySharedPrefrences.setDialerCode(passCodeEditText.getText().toString());
        Toast.makeText(getActivity(), R.string.passcodeSetSuccessfully, Toast.LENGTH_SHORT).show();

        if (!mySharedPrefrences.getMasterPassword().equals("")
                && !mySharedPrefrences.getGuestPassword().equals("")
                && !mySharedPrefrences.getDialerCode().equals("")) {
            launchApplication();
            mySharedPrefrences.setLockPasswordStyle("pin");
        } else if (!String.valueOf(mySharedPrefrences.getMasterPattern())
                .equals("")
                && !String.valueOf(mySharedPrefrences.getGuestPattern())
                .equals("")
                && !mySharedPrefrences.getDialerCode().equals("")) {
            launchApplication();
            mySharedPrefrences.setLockPasswordStyle("pattern");
        } else {
            ((InvisibleHomeActivity) getActivity()).updateTabOnBottomMenuClick(3);
        }

    }

    /**
     * this method checks all fields for empty or invalid values
     *
     * @return : return true if all fields are valid otherwise return false
     */
    private boolean checkForEmptyData() {
        // Old-code checks apply only while that field is shown, which means a code is already
        // stored (see updateViews).
        if (oldPassCodeEditText.isShown() && oldPassCodeEditText.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.oldPassCodeEmpty, Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (oldPassCodeEditText.isShown() && !oldPassCodeEditText.getText().toString().equals(mySharedPrefrences.getDialerCode())) {
            Toast.makeText(getActivity(), R.string.oldPasscode_notCorrect, Toast.LENGTH_SHORT)
                    .show();
            clearEditText();
            return false;
        } else if (passCodeEditText.getText().toString().trim().equals("")) {
            // once the app has been launched the message asks for a new passcode
            if (mySharedPrefrences.getIsAppLaunched())
                Toast.makeText(getActivity(), R.string.NewPasswordEmpty, Toast.LENGTH_SHORT)
                        .show();
            else
                Toast.makeText(getActivity(), R.string.PasscodeEmpty, Toast.LENGTH_SHORT)
                        .show();

            return false;
        } else if (confirmPassCodeEditText.getText().toString().trim().equals("")) {
            Toast.makeText(getActivity(), R.string.confirmPasscodeEmpty, Toast.LENGTH_SHORT)
                    .show();
            return false;
        } else if (!confirmPassCodeEditText.getText().toString().trim().equals(passCodeEditText.getText().toString().trim())) {
            Toast.makeText(getActivity(), R.string.passcodeMismatch, Toast.LENGTH_SHORT)
                    .show();
            // Mismatch, wrong old code and short length clear all three fields. Empty-field errors
            // leave the input in place.
            clearEditText();
            return false;
        } else if (passCodeEditText.getText().toString().trim().length() < 4) {
            Toast.makeText(getActivity(), R.string.passcode_length, Toast.LENGTH_SHORT)
                    .show();
            clearEditText();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Also empties the old-code field, even when it is hidden.
     */
    protected void clearEditText() {
        confirmPassCodeEditText.setText("");
        passCodeEditText.setText("");
        oldPassCodeEditText.setText("");
    }

    /**
     * Finishes setup in this order: record the lock style, mark the app launched, show the first
     * fragment, start any service not already running, then set user type 1.
     */
    public void launchApplication() {
        // checks what type of coding is user using and saves it in shared
        // prefrences
        checkForWhichLockScreenTypeisBeingSet();
        mySharedPrefrences.setIsAppLaunched(true);
        ((InvisibleHomeActivity) getActivity()).setupFisrtFragment();
        // if service is not running then it will start the service
        if (!AppUtils.checkIsLockScreenServiceRunning(getActivity()) && MySharedPrefrences.getInstance(getActivity().getApplicationContext()).isAppEnabled())
            getActivity().startService(new Intent(getActivity(), LockScreenService.class));
        if (!AppUtils.checkIsRistrictUninstalationServiceRunning(getActivity()))
            getActivity().startService(new Intent(getActivity(),
                    RistrictUninstalationService.class));
        mySharedPrefrences.setUserType(AppConstant.MASTER);
    }

    /**
     * PIN wins when both pairs are complete. If neither pair is complete, the stored style is left
     * unchanged.
     */
    protected void checkForWhichLockScreenTypeisBeingSet() {
        if (!mySharedPrefrences.getMasterPassword().equals("")
                && !mySharedPrefrences.getGuestPassword().equals("")) {
            mySharedPrefrences.setLockPasswordStyle("pin");
        } else if (!String.valueOf(mySharedPrefrences.getMasterPattern())
                .equals("")
                && !String.valueOf(mySharedPrefrences.getGuestPattern())
                .equals("")) {
            mySharedPrefrences.setLockPasswordStyle("pattern");
        }
    }


}

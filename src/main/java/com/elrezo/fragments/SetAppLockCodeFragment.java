package com.elrezo.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.InvisibleHomeActivity;

/**
 * Tab 11: sets the app lock code, which lets the apps grid check apps for hiding. It is
 * SetPasscodeFragment's screen and checks, storing the app lock code instead of the dialer code.
 */
public class SetAppLockCodeFragment extends SetPasscodeFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.lock_description_text_view)).setText(R.string.app_lock_code_description);
    }

    /**
     * The old-code field stays hidden: its check compares with the dialer code, and the settings
     * tab that leads here has already asked for the current PIN or pattern.
     */
    @Override
    protected void updateViews() {
        oldPassCodeEditText.setVisibility(View.GONE);
        passwordHeaderTextView.setText(mySharedPrefrences.getAppLockCode().isEmpty()
                ? R.string.create_app_lock_code : R.string.change_app_lock_code);
    }

    @Override
    protected void saveCodeWithPin() {
        saveAppLockCode();
    }

    @Override
    protected void saveCodeWithPattern() {
        saveAppLockCode();
    }

    @Override
    protected void saveCodeFirst() {
        saveAppLockCode();
    }

    /** Stores the code and opens the apps grid (bottom tab 2), where apps can now be checked. */
    private void saveAppLockCode() {
        mySharedPrefrences.setAppLockCode(passCodeEditText.getText().toString());
        Toast.makeText(getActivity(), R.string.app_lock_code_saved, Toast.LENGTH_SHORT).show();
        ((InvisibleHomeActivity) getActivity()).updateTabOnBottomMenuClick(2);
    }
}

package com.elrezo.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.InvisibleHomeActivity;
import com.elrezo.util.AppUtils;

/**
 * Menu for choosing which PIN password to set. Every action goes through the host, which must be
 * an InvisibleHomeActivity.
 */
public class SetPasswordFragment extends Fragment implements View.OnClickListener {
    private TextView masterTextview;
    private TextView guestTextView;
    private TextView passwordHeaderTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_password_fragment, container,
                false);
        AppUtils.hideKeyboard(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.password_header_textview).setOnClickListener(this);
        masterTextview = (TextView) view
                .findViewById(R.id.masterTextView);
        guestTextView = (TextView) view
                .findViewById(R.id.guestTextView);
        passwordHeaderTextView = (TextView) view
                .findViewById(R.id.password_header_textview);
        masterTextview.setOnClickListener(this);
        guestTextView.setOnClickListener(this);
        passwordHeaderTextView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Throws ClassCastException if this fragment is hosted by any other activity.
        InvisibleHomeActivity activity = (InvisibleHomeActivity) getActivity();
        switch (view.getId()) {
            // The header returns through updateTabOnBottomMenuClick. Options open inner tabs
            // through updateTabfromInnerFragments with 6, 3 and 4.
            case R.id.password_header_textview:
                activity.updateTabOnBottomMenuClick(3);
                break;

            case R.id.passcode_Textview:
                activity.updateTabfromInnerFragments(6);
                break;

            case R.id.masterTextView:
                activity.updateTabfromInnerFragments(3);
                break;

            case R.id.guestTextView:
                activity.updateTabfromInnerFragments(4);
                break;
        }
    }


}

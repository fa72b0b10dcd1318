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
 * Pattern counterpart of SetPasswordFragment. Master and guest open inner tabs 3 and 4, and the
 * header returns to bottom tab 3.
 */
public class SetPatternFragment extends Fragment implements View.OnClickListener {

    // master pattern option
    private TextView masterTextview;

    // guest pattern option
    private TextView guestTextView;

    private TextView passwordHeaderTextView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.set_pattern_fragment, container, false);
        AppUtils.hideKeyboard(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        passwordHeaderTextView = (TextView) view
                .findViewById(R.id.password_header_textview);
        masterTextview = (TextView) view
                .findViewById(R.id.masterTextView);
        guestTextView = (TextView) view
                .findViewById(R.id.guestTextView);

        masterTextview.setOnClickListener(this);
        guestTextView.setOnClickListener(this);
        passwordHeaderTextView.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {
        // Throws ClassCastException if this fragment is hosted by any other activity.
        InvisibleHomeActivity activity = (InvisibleHomeActivity) getActivity();
        switch (view.getId()) {

            case R.id.password_header_textview:
                activity.updateTabOnBottomMenuClick(3);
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

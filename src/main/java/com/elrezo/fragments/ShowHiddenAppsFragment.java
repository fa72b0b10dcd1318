package com.elrezo.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.adapter.AppsAdapter;
import com.elrezo.bean.SelectedAppBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Searchable grid of the hidden apps stored in the database. The done button, labelled unlock,
 * hands the selection to the adapter's deleteSelectedBean and then reloads the list.
 */
public class ShowHiddenAppsFragment extends Fragment implements View.OnClickListener {
    private View view;

    private DatabaseHelper databaseHelper;

    private ArrayList<SelectedAppBean> appBeanList;
    private EditText apps_search_editText;
    private com.elrezo.adapter.AppsAdapter appsAdapter;
    private GridView gridView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout_* attributes are not applied.
        view = inflater.inflate(R.layout.hide_apps_fragment, null);
        initializeVariables();
        setUpAllViews();

        hideKeyboard();
        return view;
    }

    /**
     * this method initializes all the user defined object that can be used to
     * perform some tasks
     */
    private void initializeVariables() {

        databaseHelper = DatabaseHelper.getInstance(getActivity());

        // This one list instance is created here and later only cleared and refilled, never
        // replaced.
        appBeanList = new ArrayList<SelectedAppBean>();
        appBeanList.addAll(databaseHelper.fetchHiddenAppBeandata());
        // Sorted by app name once at load. Reloads in onClick keep the database order.
        Collections.sort(appBeanList,
                SelectedAppBean.getAppNameComparator());
        appsAdapter = new AppsAdapter(getActivity(), appBeanList, "ShowHiddenApps");
        gridView = (GridView) view.findViewById(R.id.gridview);

    }

    private void setUpAllViews() {
      apps_search_editText = (EditText) view.findViewById(R.id.apps_search_editText);
        // With no hidden apps the grid gets no adapter and the search box no listener. Only the
        // empty message shows.
        if (appBeanList.size() == 0) {
            view.findViewById(R.id.noResultTextview).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.noResultTextview)).setText(com.bgi.magiccode.R.string.no_hidden_app);
            view.findViewById(R.id.done_btn).setVisibility(View.GONE);
            apps_search_editText.setVisibility(View.GONE);
        } else {
            apps_search_editText.setVisibility(View.VISIBLE);
            apps_search_editText.addTextChangedListener(textWatcher);
            gridView.setAdapter(appsAdapter);
            view.findViewById(R.id.noResultTextview).setVisibility(View.GONE);
            view.findViewById(R.id.done_btn).setVisibility(View.VISIBLE);
        }
        view.findViewById(R.id.done_btn).setOnClickListener(this);
        ((Button) view.findViewById(R.id.done_btn)).setText(R.string.unlock);
    }



    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.done_btn:
                appsAdapter.deleteSelectedBean(databaseHelper);
                appBeanList.clear();
                // Reloaded from the database after deletion so the list matches what is stored.
                appBeanList.addAll(databaseHelper
                        .fetchHiddenAppBeandata());
                // When the last app is removed, the grid keeps its adapter and the search box
                // stays visible. Only the message and button change.
                if (appBeanList.size() == 0) {
                    view.findViewById(R.id.noResultTextview).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.noResultTextview)).setText(com.bgi.magiccode.R.string.no_hidden_app);
                    view.findViewById(R.id.done_btn).setVisibility(View.GONE);
                } else {
                    appsAdapter.notifyDataSetChanged();
                    // Re-applies the current search text so the refreshed grid stays filtered.
                    appsAdapter.getFilter().filter(apps_search_editText.getText().toString());
                    view.findViewById(R.id.noResultTextview).setVisibility(View.GONE);
                    view.findViewById(R.id.done_btn).setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * it will hide keyboard
     */
    private void hideKeyboard() {
        AppUtils.hideKeyboard(getActivity());
    }



    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence cs, int start, int before, int count) {
            if (appsAdapter != null) {
                appsAdapter.getFilter().filter(cs.toString());
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };


}

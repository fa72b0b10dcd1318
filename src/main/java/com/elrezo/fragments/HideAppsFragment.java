/*
 * Shows the installed apps in a searchable grid where the user checks the apps to hide, then saves
 * that selection. CreateAppListAsyncTask loads the apps in the background and reports back through
 * appListResponse. That method refills the list shared with AppsAdapter, sorts it by name, updates
 * the "no result" label and reapplies the current search text. The Done button saves the adapter's
 * chosen apps through DatabaseHelper and reloads the list. From Lollipop on, it also opens the
 * usage-access settings when that permission is not yet granted. Done is hidden while no app lock
 * code is stored.
 */
package com.elrezo.fragments;

import android.app.AppOpsManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.adapter.AppsAdapter;
import com.elrezo.asynctask.CreateAppListAsyncTask;
import com.elrezo.bean.SelectedAppBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppUtils;
import com.elrezo.util.VersionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HideAppsFragment extends Fragment implements View.OnClickListener {

	/** Defining key variables **/
	private GridView gridView;
	/**
	 * Holds a reference to selectedAppBeanList itself, so changes made to that list become visible
	 * after notifyDataSetChanged.
	 */
	private AppsAdapter appsAdapter;
	private List<SelectedAppBean> selectedAppBeanList;
	private DatabaseHelper databaseHelper;
	private View view;
	private EditText apps_search_editText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.hide_apps_fragment, null);
		initializeVariables();
		setUpAllViews();
		hideKeyboard();
		return view;
	}

	/**
	 * Initializing key variables
	 */
	private void initializeVariables() {
		selectedAppBeanList = new ArrayList<SelectedAppBean>();
		databaseHelper = DatabaseHelper.getInstance(getActivity());
		// The list arrives later through appListResponse; at this point selectedAppBeanList is
		// still empty.
		new CreateAppListAsyncTask(getActivity(), this).execute();
		Button done_btn = (Button) view.findViewById(R.id.done_btn);
		// With no lock code stored, the Done button is hidden, so nothing can be saved from this
		// screen.
		if (MySharedPrefrences.getInstance(getActivity().getApplicationContext()).getAppLockCode().isEmpty()) {
			done_btn.setVisibility(View.GONE);
		} else {
			done_btn.setOnClickListener(this);
		}
		changeStatusOfAppOnBehalfOfDatabase();
		appsAdapter = new AppsAdapter(getActivity(), selectedAppBeanList, "hiddenApps");
	}

	/**
	 * Setting up Views
	 */
	private void setUpAllViews() {
		gridView = (GridView) view.findViewById(R.id.gridview);
		gridView.setAdapter(appsAdapter);
		apps_search_editText = (EditText) view.findViewById(R.id.apps_search_editText);
		if (selectedAppBeanList.size() == 0) {
			view.findViewById(R.id.noResultTextview).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.noResultTextview).setVisibility(View.GONE);
		}
		apps_search_editText.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.done_btn:
			// Returns the apps the user chose in the adapter; an empty result shows a toast and
			// saves nothing.
			List<SelectedAppBean> list = appsAdapter.saveAppBeanList();
			if (list.size() > 0) {
				databaseHelper.saveSelectedAppBeanList(list);
				// Reloads the list so the grid shows the state that was just saved.
				new CreateAppListAsyncTask(getActivity(), this).execute();
				// Without usage access AppLockService cannot see the app in front.
				if (VersionUtils.hasLollipop() && ((AppOpsManager) getActivity().getSystemService(Context.APP_OPS_SERVICE))
						.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), getActivity().getPackageName()) != AppOpsManager.MODE_ALLOWED) {
					startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
				}
			} else {
				Toast.makeText(getActivity(), R.string.select_atleast_one_app, Toast.LENGTH_SHORT).show();

			}

			break;
		}
	}

	/**
	 * Changing created app list status(check/unchek) on behalf of database.
	 */
	private void changeStatusOfAppOnBehalfOfDatabase() {
		List<SelectedAppBean> databaseSavedAppList = databaseHelper.fetchSelectedAppBeandata();
		// Matches apps by package name, ignoring case. If the database holds duplicates, the last
		// match decides the checked state.
		for (int i = 0; i < selectedAppBeanList.size(); i++) {
			for (int j = 0; j < databaseSavedAppList.size(); j++) {
				if (selectedAppBeanList.get(i).getPackageName()
						.equalsIgnoreCase(databaseSavedAppList.get(j).getPackageName())) {
					selectedAppBeanList.get(i).setChecked(databaseSavedAppList.get(j).isChecked());
				}
			}
		}
	}

	/**
	 * Text change listener that filters the app list by the search edittext.
	 */
	TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence userString, int start, int before, int count) {
			// The watcher is a field, so it can exist before the adapter does; the null check
			// prevents filtering before then.
			if (appsAdapter != null) {
				appsAdapter.getFilter().filter(userString.toString());
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void hideKeyboard() {
		AppUtils.hideKeyboard(getActivity());
	}

	public void appListResponse(List<SelectedAppBean> selectedAppBeanList) {
		// Clears and refills the same list instance instead of replacing it, so the adapter keeps
		// pointing at the current data.
		this.selectedAppBeanList.clear();
		this.selectedAppBeanList.addAll(selectedAppBeanList);
		// The sort ignores case, so "camera" comes before "Maps".
		Collections.sort(this.selectedAppBeanList, new SortAppByName());
		if (this.selectedAppBeanList.size() == 0) {
			view.findViewById(R.id.noResultTextview).setVisibility(View.VISIBLE);
		} else {
			// This branch builds the adapter only if none exists yet; otherwise the existing
			// adapter is refreshed.
			if (appsAdapter == null) {
				appsAdapter = new AppsAdapter(getActivity(), this.selectedAppBeanList, "hiddenApps");
				gridView.setAdapter(appsAdapter);
				view.findViewById(R.id.noResultTextview).setVisibility(View.GONE);
			} else {
				appsAdapter.notifyDataSetChanged();
				view.findViewById(R.id.noResultTextview).setVisibility(View.GONE);
				// Reapplies the search text so the refreshed list stays narrowed to what the user
				// typed.
				appsAdapter.getFilter().filter(apps_search_editText.getText().toString());
			}
		}

	}

	/**
	 * Orders apps by display name, ignoring case, for the grid.
	 */
	private static class SortAppByName implements Comparator<SelectedAppBean> {
		@Override
		public int compare(SelectedAppBean object1, SelectedAppBean object2) {
			return (object1.getAppName().compareToIgnoreCase(object2.getAppName()));
		}
	}
}

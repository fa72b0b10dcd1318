/*
 * Builds, off the UI thread, an alphabetically sorted list of installed apps that can still be
 * hidden. It skips the package "com.app.invisiblelock" and every package the database reports as
 * hidden. The constructor creates the progress dialog that onPreExecute shows. doInBackground
 * fills appInfoList and turns it into selectedAppBeanList. onPostExecute closes the dialog and
 * passes that list to the fragment, but only when the fragment is a HideAppsFragment.
 */
package com.elrezo.asynctask;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;

import com.elrezo.bean.SelectedAppBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.fragments.HideAppsFragment;
import com.elrezo.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CreateAppListAsyncTask extends AsyncTask<String, Void, Void> {
	private ProgressDialog progressDialog;
	private List<ApplicationInfo> appInfoList;
	private Context context;
	private Fragment fragment;
	private DatabaseHelper databaseHelper;
	private List<SelectedAppBean> selectedAppBeanList;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog.setMessage("Please wait...");
		progressDialog.show();
	}

	public CreateAppListAsyncTask(Context context, Fragment fragment) {
		this.context = context;
		this.fragment = fragment;
		databaseHelper = DatabaseHelper.getInstance(context);
		progressDialog = new ProgressDialog(context);
		appInfoList = new ArrayList<ApplicationInfo>();
		selectedAppBeanList = new ArrayList<SelectedAppBean>();
	}

	@Override
	protected Void doInBackground(String... params) {
		// The lists are created empty in the constructor, and a task instance runs only once, so
		// this call fills an empty list.
		appInfoList.addAll(AppUtils.getInstalledApplication(context));
		createAdapterList();
		return null;
	}

	private void createAdapterList() {
		selectedAppBeanList.clear();
		final int size = appInfoList.size();
		for (int i = 0; i < size; i++) {
			final String packageName = appInfoList.get(i).packageName
					.toString();
			// The label comes from the PackageManager for each app in turn, so the loop's cost
			// grows with the number of installed apps.
			final String name = context.getPackageManager()
					.getApplicationLabel(appInfoList.get(i)).toString();
			if (!packageName.equalsIgnoreCase("com.app.invisiblelock")
					&& !databaseHelper.isThisAppHidden(packageName)) {
				SelectedAppBean appBean = new SelectedAppBean();
				appBean.setPackageName(packageName);
				appBean.setAppName(name);
				// Whether two beans count as duplicates depends on SelectedAppBean's equals.
				if (!selectedAppBeanList.contains(appBean)) {
					selectedAppBeanList.add(appBean);
				}
			}
		}
		// The list is sorted before it reaches the UI thread, so the fragment gets it already in
		// order.
		Collections.sort(selectedAppBeanList,
				SelectedAppBean.getAppNameComparator());
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// With any other fragment type, the list is built but never delivered.
		if (fragment instanceof HideAppsFragment) {
			((HideAppsFragment) fragment)
					.appListResponse(selectedAppBeanList);
		}

	}

}

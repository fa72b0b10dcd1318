/*
 * Backs a grid of installed apps with a check box per cell, drawing each app's icon and label from
 * the PackageManager by the package name in its SelectedAppBean. getView binds cells from
 * filteredList, and the filter rebuilds that list by label prefix over completeList. Each check
 * box click flips the bean's checked flag and updates selectedAppList, whose meaning flips in the
 * "ShowHiddenApps" mode so that it tracks cleared beans rather than checked ones. saveAppBeanList
 * hands that list out, and deleteSelectedBean passes its unchecked beans to the DatabaseHelper.
 */
package com.elrezo.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.bean.SelectedAppBean;
import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.sharedprefrences.MySharedPrefrences;

import java.util.ArrayList;
import java.util.List;

public class AppsAdapter extends BaseAdapter implements Filterable {

	private String fromWhere;
	private Context mContext;
	/**
	 * True when the stored app lock code is empty; every cell inflated while it is true hides and
	 * disables its check box.
	 */
	private boolean hideLockIcon;
	/**
	 * Starts as the same list as completeList; filtering replaces it and leaves completeList as
	 * the source for every search.
	 */
	private List<SelectedAppBean> filteredList;
	private List<SelectedAppBean> completeList;
	private Filter filter;
	/**
	 * Beans gathered from binds and clicks; which beans it holds depends on fromWhere, as the
	 * click listener below shows.
	 */
	private List<SelectedAppBean> selectedAppList;

	public AppsAdapter(Context context, List<SelectedAppBean> allAppList, String fromWhere) {
		this.fromWhere = fromWhere;
		this.mContext = context;
		this.filteredList = allAppList;
		this.completeList = allAppList;
		this.selectedAppList = new ArrayList<SelectedAppBean>();
		if (MySharedPrefrences.getInstance(context).getAppLockCode().isEmpty()) {
			hideLockIcon = true;
		} else {
			hideLockIcon = false;
		}
	}

	@Override
	public int getCount() {
		return filteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item, parent, false);

			holder.imageView = (ImageView) convertView.findViewById(R.id.grid_image);
			holder.textView = (TextView) convertView.findViewById(R.id.grid_image_name);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box);
			if (hideLockIcon) {
				holder.checkBox.setVisibility(View.INVISIBLE);
				holder.checkBox.setEnabled(false);
				holder.checkBox.setClickable(false);
			}
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// The tag carries this cell's bean so the binding step below can remove and re-add it.
		holder.checkBox.setTag(filteredList.get(position));
		// get app icon and name
		try {
			ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(
					filteredList.get(position).getPackageName(), 0);
			Drawable icon = mContext.getPackageManager().getApplicationIcon(applicationInfo);
			String name = mContext.getPackageManager().getApplicationLabel(applicationInfo).toString();
			holder.imageView.setImageDrawable(icon);
			holder.textView.setText(name);
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// An uninstalled app shows its stored name and the default icon, not the recycled row's.
			holder.imageView.setImageDrawable(mContext.getPackageManager().getDefaultActivityIcon());
			holder.textView.setText(filteredList.get(position).getAppName());
		}

		// check if already selected previously
		if (filteredList != null && filteredList.get(position).isChecked()) {
			holder.checkBox.setChecked(true);
			selectedAppList.remove(holder.checkBox.getTag());
			selectedAppList.add((SelectedAppBean) holder.checkBox.getTag());
		} else {
			holder.checkBox.setChecked(false);
		}

		// The listener is replaced on each bind and captures this bind's position, so a recycled
		// cell acts on the bean it currently shows.
		final Holder clickHolder = holder;
		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A CheckBox toggles itself before its OnClickListener runs, so isChecked here
				// already reports the new state.
				if (clickHolder.checkBox.isChecked()) {
					clickHolder.checkBox.setChecked(true);
					(filteredList.get(position)).setChecked(true);
					// In ShowHiddenApps mode the list is inverted: checking removes the bean and
					// unchecking adds it, so the list collects the beans the user cleared.
					if (fromWhere.equalsIgnoreCase("ShowHiddenApps")) {
						selectedAppList.remove(filteredList.get(position));
					} else {
						selectedAppList.add(filteredList.get(position));
					}
				} else {
					clickHolder.checkBox.setChecked(false);
					(filteredList.get(position)).setChecked(false);
					if (fromWhere.equalsIgnoreCase("ShowHiddenApps")) {
						selectedAppList.add(filteredList.get(position));
					} else {
						selectedAppList.remove(filteredList.get(position));
					}
				}
			}
		});

		return convertView;

	}

	@Override
	public Filter getFilter() {

		if (filter == null) {
			filter = new Filter() {
				@Override
				protected void publishResults(CharSequence constraint, FilterResults results) {
					// Swaps in the result list and redraws; an empty constraint brings back
					// completeList itself.
					filteredList = (ArrayList<SelectedAppBean>) results.values;
					notifyDataSetChanged();
				}

				@SuppressLint("DefaultLocale")
				@Override
				protected FilterResults performFiltering(CharSequence constraint) {
					FilterResults results = new FilterResults();
					String compareName;
					// A null or empty constraint skips the label lookups and returns the whole
					// list.
					if (constraint != null && constraint.length() != 0) {
						ArrayList<SelectedAppBean> nItems = new ArrayList<SelectedAppBean>();
						for (SelectedAppBean selectedAppBean : completeList) {
							compareName = null;
							try {
								ApplicationInfo applicationInfo = mContext.getPackageManager().getApplicationInfo(
										selectedAppBean.getPackageName(), 0);
								compareName = mContext.getPackageManager().getApplicationLabel(applicationInfo)
										.toString();
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}
							// The match is a case-insensitive prefix test on the installed label,
							// e.g. "ca" matches "Camera" but not "Pocket Calc"; a package that is
							// no longer installed has no label and is left out of the results.
							if (compareName != null
									&& compareName.toUpperCase().startsWith(constraint.toString().toUpperCase()))
								nItems.add(selectedAppBean);
						}
						results.values = nItems;
						results.count = nItems.size();
					} else {
						results.values = completeList;
						results.count = completeList.size();
					}

					return results;
				}
			};
		}
		return filter;
	}

	public List<SelectedAppBean> saveAppBeanList() {
		return selectedAppList;
	}

	public void deleteSelectedBean(DatabaseHelper databaseHelper) {
		List<SelectedAppBean> uncheckedAppList = new ArrayList<SelectedAppBean>();
		// Only beans whose flag is now false are passed on; in ShowHiddenApps mode those are the
		// ones the user unchecked.
		for (int i = 0; i < selectedAppList.size(); i++) {
			if (!selectedAppList.get(i).isChecked()) {
				uncheckedAppList.add(selectedAppList.get(i));
			}
		}
		databaseHelper.deleteHiddenAppBeandata(uncheckedAppList);
	}

}

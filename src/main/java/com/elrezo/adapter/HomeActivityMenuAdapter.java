/*
 * Supplies menu rows as TextViews built in code and styled by kind: row 0 is a header, titles
 * containing "Upgrade" become a centered bold bar on the application blue, items with an icon get
 * a left drawable, and the rest stay plain. getItemViewType sorts rows into those four kinds so
 * that a recycled view keeps its styling. The background of non-upgrade rows follows the hosting
 * list's checked state. removeItem drops an entry matched through MenuItemInfo.equals.
 */
package com.elrezo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.util.AppUtils;
import com.elrezo.util.ResourceType;

import java.util.ArrayList;

public class HomeActivityMenuAdapter extends BaseAdapter implements
		View.OnClickListener {

	private final ArrayList<MenuItemInfo> menuItemsList;

	public HomeActivityMenuAdapter(ArrayList<MenuItemInfo> menuItemsList) {
		this.menuItemsList = menuItemsList;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.widget.BaseAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		// Row 0, the header, cannot be selected or clicked.
		return (position != 0);
	}

	@Override
	public int getCount() {
		return menuItemsList.size();
	}

	@Override
	public MenuItemInfo getItem(int position) {
		return menuItemsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/** The header, upgrade, icon and plain rows are styled apart, so each is recycled only as its own kind. */
	@Override
	public int getItemViewType(int position) {
		// Checks run in the same order as in getView, so row 0 is the header even if its title
		// holds "Upgrade"; for example, a row with iconResId -1 and no "Upgrade" is type 3.
		return position == 0 ? 0 : getItem(position).titleText.toString().contains("Upgrade") ? 1 : getItem(position).iconResId != -1 ? 2 : 3;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Context context = parent.getContext();
		MenuItemInfo itemInfo = getItem(position);
		TextView textView;
		if (convertView == null) {
			textView = getTextView(context);
		} else {
			// A recycled view comes from a row of the same type, so its padding, gravity and
			// typeface already match; plain rows set nothing beyond text and background.
			textView = (TextView) convertView;
		}

		if (position == 0) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setPadding(AppUtils.dpToPix(context, 40),
					textView.getPaddingTop(), textView.getPaddingRight(),
					textView.getPaddingBottom());
			textView.setCompoundDrawables(null, null, null, null);
		} else if (itemInfo.titleText.toString().contains("Upgrade")) {
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setPadding(0, AppUtils.dpToPix(context, 10), 0,
					AppUtils.dpToPix(context, 10));
			textView.setCompoundDrawables(null, null, null, null);
			textView.setGravity(Gravity.CENTER);
			textView.setTypeface(textView.getTypeface(), Typeface.BOLD);

		} else if (itemInfo.iconResId != -1) {
			Drawable drawable = (Drawable) (AppUtils.getResourceValue(context,
					itemInfo.iconResId, ResourceType.DRAWABLE));
			int iconSize = AppUtils.dpToPix(context, 35);
			// The first row under the header gets a 35 by 30 dp icon, the others a 35 dp square.
			if (position == 1) {
				drawable.setBounds(0, 0, iconSize,
						AppUtils.dpToPix(context, 30));
			} else {
				drawable.setBounds(0, 0, iconSize, iconSize);
			}
			// setCompoundDrawables draws with the bounds set above rather than the drawable's
			// intrinsic size.
			textView.setCompoundDrawables(drawable, null, null, null);
			textView.setCompoundDrawablePadding(AppUtils.dpToPix(context, 8));

		}
		textView.setText(itemInfo.titleText);
		// The parent must be an AbsListView; its choice mode supplies the checked state, which is
		// shown as a black background.
		AbsListView absListView = ((AbsListView) parent);
		if (itemInfo.titleText.toString().contains("Upgrade")) {
			textView.setBackgroundColor((Integer) (AppUtils.getResourceValue(
					context, R.color.application_blue, ResourceType.COLOR)));
		} else {
			textView.setBackgroundColor(absListView.isItemChecked(position) ? Color.BLACK
					: Color.TRANSPARENT);
		}
		return textView;
	}

	@Override
	public void onClick(View view) {
	}

	/**
	 * Removes the given item and refreshes the list if it was present.
	 * 
	 * @param itemInfo
	 *            the item to remove
	 */
	public void removeItem(MenuItemInfo itemInfo) {
		// List.remove uses MenuItemInfo.equals, so the first item with an equal title is removed.
		if (menuItemsList.remove(itemInfo)) {
			notifyDataSetChanged();
		}

	}

	private TextView getTextView(Context context) {
		TextView textView = new TextView(context);
		textView.setTextColor(Color.WHITE);
		android.widget.AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(params);
		int paddingValue = AppUtils.dpToPix(context, 5);
		textView.setPadding(paddingValue, paddingValue, 0, paddingValue);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		return textView;
	}

	public static class MenuItemInfo {

		public CharSequence titleText;
		public int iconResId;

		@Override
		public boolean equals(Object o) {

			// Object.equals compares identity, which is false for null or a non-MenuItemInfo
			// argument.
			if (o == null || !(o instanceof MenuItemInfo)) {
				return super.equals(o);
			}
			MenuItemInfo itemInfo = ((MenuItemInfo) o);
			// Only titles are compared; iconResId is ignored, and an item whose title is null
			// never equals anything, itself included.
			return ((titleText != null) && (itemInfo.titleText != null) && (titleText
					.equals(itemInfo.titleText)));
		}
	}

}

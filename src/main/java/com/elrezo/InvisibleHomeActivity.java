package com.elrezo;

import java.util.ArrayList;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.adapter.HomeActivityMenuAdapter;
import com.elrezo.adapter.HomeActivityMenuAdapter.MenuItemInfo;
import com.elrezo.asynctask.AddAllUserDataBackAsyncTask;
import com.elrezo.bean.ImageFileInfo;
import com.elrezo.bean.TransferDataBean;
import com.elrezo.fragments.ChoosePasswordStyleFragment;
import com.elrezo.fragments.ContactListFragment;
import com.elrezo.fragments.FillPasswordFragment;
import com.elrezo.fragments.HelpFragment;
import com.elrezo.fragments.HideAppsFragment;
import com.elrezo.fragments.HideContactsOfaParticularUser;
import com.elrezo.fragments.LockPatternFragment;
import com.elrezo.fragments.OldPasswordVerificationFragment;
import com.elrezo.fragments.PhotoVideosFragment;
import com.elrezo.fragments.SecurityQuestionFragment;
import com.elrezo.fragments.SetAppLockCodeFragment;
import com.elrezo.fragments.SetPasscodeFragment;
import com.elrezo.fragments.SetPasswordFragment;
import com.elrezo.fragments.SetPatternFragment;
import com.elrezo.fragments.ShowHiddenAppsFragment;
import com.elrezo.fragments.ShowHiddenContactFragment;
import com.elrezo.fragments.ShowHiddenPhotosFragment;
import com.elrezo.sharedprefrences.MySharedPrefrences;
import com.elrezo.util.AppConstant;

/**
 * The app's home: a fragment container, the bottom menu of tabs (0 photos, 1 contacts, 2 apps,
 * 3 password settings, 4 hidden photos, 5 hidden contacts, 6 hidden apps) and a side menu with
 * the help and contact pages. Until setup has ended it shows setup instead.
 */
public class InvisibleHomeActivity extends Activity implements View.OnClickListener {

	private static final int[] BOTTOM_TABS = { R.id.tab_photos, R.id.tab_contacts, R.id.tab_apps, R.id.tab_settings,
			R.id.tab_hidden_photos, R.id.tab_hidden_contacts, R.id.tab_hidden_apps };

	private MySharedPrefrences mySharedPrefrences;
	private ListView sideMenuListView;
	/** Set once the current PIN or pattern has been given for the settings tab. */
	private boolean isOldPasswordVerified;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invisible_home);
		mySharedPrefrences = MySharedPrefrences.getInstance(this);
		for (int tabId : BOTTOM_TABS) {
			findViewById(tabId).setOnClickListener(this);
		}
		findViewById(R.id.menu_button).setOnClickListener(this);
		setupSideMenu();
		if ("forgotPassword".equals(getIntent().getStringExtra("fromWhere")) || !mySharedPrefrences.getIsAppLaunched()) {
			showSetup();
		} else {
			setupFisrtFragment();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mySharedPrefrences.setInvisibleHomeActivityOpen(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mySharedPrefrences.setInvisibleHomeActivityOpen(false);
	}

	/** The enlarged photo (request 100) gives back its Lock box to the photos on screen. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 100 && resultCode == RESULT_OK && currentFragment() instanceof PhotoVideosFragment) {
			ImageFileInfo imageInfo = new ImageFileInfo();
			imageInfo.imagePath = data.getStringExtra("imagePath");
			imageInfo.imageId = data.getLongExtra("image_id", -1);
			imageInfo.imageName = data.getStringExtra("image_name");
			imageInfo.imageDescription = data.getStringExtra("image_desc");
			((PhotoVideosFragment) currentFragment()).setPhotosUpdatedStatus(imageInfo, data.getBooleanExtra("CheckedStatus", false));
		}
	}

	private void setupSideMenu() {
		ArrayList<MenuItemInfo> items = new ArrayList<MenuItemInfo>();
		for (int title : new int[] { R.string.app_name, R.string.menu_help, R.string.menu_contact_us }) {
			MenuItemInfo item = new MenuItemInfo();
			item.titleText = getString(title);
			item.iconResId = -1;
			items.add(item);
		}
		sideMenuListView = (ListView) findViewById(R.id.side_menu_list);
		sideMenuListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		sideMenuListView.setAdapter(new HomeActivityMenuAdapter(items));
		sideMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				sideMenuListView.setVisibility(View.GONE);
				showFragment(HelpFragment.newInstance(position == 1 ? HelpFragment.CONTENT_TYPE_SETTINGS
						: HelpFragment.CONTENT_TYPE_CONTACT));
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.menu_button) {
			sideMenuListView.setVisibility(sideMenuListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			return;
		}
		for (int tab = 0; tab < BOTTOM_TABS.length; tab++) {
			// A tap on Settings while its PIN check is on screen leaves the check there.
			if (BOTTOM_TABS[tab] == view.getId() && !(tab == 3 && currentFragment() instanceof OldPasswordVerificationFragment)) {
				isOldPasswordVerified = false;
				updateTabOnBottomMenuClick(tab);
			}
		}
	}

	private void showFragment(Fragment fragment) {
		getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commitAllowingStateLoss();
	}

	private Fragment currentFragment() {
		return getFragmentManager().findFragmentById(R.id.fragment_container);
	}

	private static Fragment withArguments(Fragment fragment, Bundle arguments) {
		fragment.setArguments(arguments);
		return fragment;
	}

	/** Setup starts again at the choice of a PIN or a pattern; the bottom menu waits for its end. */
	private void showSetup() {
		findViewById(R.id.bottom_menu).setVisibility(View.GONE);
		showFragment(new ChoosePasswordStyleFragment());
	}

	/** The first screen once setup has ended; from then on the launcher shows no icon. */
	public void setupFisrtFragment() {
		getPackageManager().setComponentEnabledSetting(new ComponentName(this, "com.elrezo.LauncherAlias"),
				PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
		findViewById(R.id.bottom_menu).setVisibility(View.VISIBLE);
		updateTabOnBottomMenuClick(0);
	}

	public void updateTabOnBottomMenuClick(int tab) {
		Fragment fragment;
		switch (tab) {
		case 0:
			fragment = new PhotoVideosFragment();
			break;
		case 1:
			fragment = new ContactListFragment();
			break;
		case 2:
			fragment = new HideAppsFragment();
			break;
		case 3:
			// After setup the current PIN or pattern is asked first; a match comes back here.
			if (mySharedPrefrences.getIsAppLaunched() && !isOldPasswordVerified) {
				if (!(currentFragment() instanceof OldPasswordVerificationFragment)) {
					showFragment(new OldPasswordVerificationFragment());
					return;
				}
				isOldPasswordVerified = true;
			}
			fragment = new ChoosePasswordStyleFragment();
			break;
		case 4:
			fragment = new ShowHiddenPhotosFragment();
			break;
		case 5:
			fragment = new ShowHiddenContactFragment();
			break;
		case 6:
			fragment = new ShowHiddenAppsFragment();
			break;
		default:
			return;
		}
		showFragment(fragment);
	}

	private boolean isPatternChosen() {
		return "pattern".equals(mySharedPrefrences.getChooseLockPatternStyle());
	}

	public void updateTabfromInnerFragments(int tab) {
		Bundle arguments = new Bundle();
		switch (tab) {
		case 3:
		case 4:
			arguments.putString("from", tab == 3 ? "master" : "guest");
			if (isPatternChosen()) {
				arguments.putString("action", AppConstant.ACTION_CREATE_PATTERN);
				showFragment(withArguments(new LockPatternFragment(), arguments));
			} else {
				showFragment(withArguments(new FillPasswordFragment(), arguments));
			}
			break;
		case 6:
		case 10:
			showFragment(new SetPasscodeFragment());
			break;
		case 11:
			showFragment(new SetAppLockCodeFragment());
			break;
		case 12:
			showFragment(new SecurityQuestionFragment());
			break;
		case 7:
		case 9:
			showFragment(isPatternChosen() ? new SetPatternFragment() : new SetPasswordFragment());
			break;
		default:
			break;
		}
	}

	/** Opens one contact's hide screen, from the contact list or the hidden contacts. */
	public void updateTabfromInnerFragments(int tab, long contactId, String name, String fromWhere,
			ArrayList<String> numbers, ArrayList<String> unformattedNumbers, int scrollPosition) {
		Bundle arguments = new Bundle();
		arguments.putSerializable("data", new TransferDataBean(contactId, name, fromWhere, numbers, unformattedNumbers, scrollPosition));
		showFragment(withArguments(new HideContactsOfaParticularUser(), arguments));
	}

	/** Back to the contact list (1) or the hidden contacts (2), at the row left. */
	public void updateTabForContactsFromInnerFragments(int tab, int scrollPosition) {
		Bundle arguments = new Bundle();
		arguments.putInt("scrollPosition", scrollPosition);
		showFragment(withArguments(tab == 1 ? new ContactListFragment() : new ShowHiddenContactFragment(), arguments));
	}

	/** Asked by the help page's uninstall link: every hidden item goes back first, then the uninstall is asked. */
	public void onUninstallClick() {
		new AddAllUserDataBackAsyncTask(this, this) {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				// A failed restore (null) keeps the app, so the hidden data is not lost with it.
				if (result != null)
					startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + getPackageName())));
			}
		}.execute();
	}
}

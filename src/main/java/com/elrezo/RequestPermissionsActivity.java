/*
 * Keeps the user on this screen until three runtime permissions are granted: READ_CONTACTS,
 * PROCESS_OUTGOING_CALLS and READ_EXTERNAL_STORAGE, each checked through
 * AppUtils.isPermissionGranted. When all are granted it forwards to SplashActivity and finishes.
 * Otherwise it shows a lock or unlock icon for each permission and asks for the first missing one.
 * Each request result updates that permission's icon and then asks for the next missing
 * permission, always in the order contacts, outgoing calls, storage, so only one system dialog is
 * pending at a time. The continue button and onResume both recheck all three, so granting them
 * from the app settings screen also moves the user on.
 */
package com.elrezo;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bgi.magiccode.R;
import com.elrezo.util.AppUtils;

public class RequestPermissionsActivity extends Activity implements
		ActivityCompat.OnRequestPermissionsResultCallback,
		View.OnClickListener {

	/**
	 * Distinct request codes 1, 2 and 3 let onRequestPermissionsResult tell which
	 * single-permission request has returned.
	 */
	private static final int REQUEST_CODE_CONTACTS = 1;
	private static final int REQUEST_CODE_PHONE_STATE = REQUEST_CODE_CONTACTS + 1;
	private static final int REQUEST_CODE_STORAGE = REQUEST_CODE_PHONE_STATE + 1;

	/**
	 * Assigned in initUIViews, which only runs from init, so the result handlers that set these
	 * icons rely on init having run first.
	 */
	private ImageView contactsLockImageView, phoneStateLockImageView, storageLockImageView;
	private TextView contactsTextView, phoneStateTextView, storageTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_permissions);

		// Checked before init so a user who has already granted everything never sees a dialog or
		// this layout's content.
		if(isAllRequiredPermissionsGranted(getApplicationContext())) {

			//If all permissions have been granted already,
			// there is no need to open this activity
			launchMainActivity();
		} else {
			init();
		}
	}

	/**
	 * Requests at most one permission, the first one missing; the result handlers continue the
	 * chain from there.
	 */
	private void init() {
		initUIViews();

		if(!AppUtils.isPermissionGranted(getApplicationContext(), Manifest.permission.READ_CONTACTS)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CODE_CONTACTS);
		}else if(!AppUtils.isPermissionGranted(getApplicationContext(), Manifest.permission.PROCESS_OUTGOING_CALLS)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, REQUEST_CODE_PHONE_STATE);
		}else if(!AppUtils.isPermissionGranted(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
		}
	}

	private void initUIViews() {

		contactsTextView = (TextView) findViewById(R.id.contacts_perm_desc_textview);
		phoneStateTextView = (TextView) findViewById(R.id.calls_perm_desc_textview);
		storageTextView = (TextView) findViewById(R.id.storage_perm_desc_textview);

		contactsLockImageView = (ImageView) findViewById(R.id.lock_image_view1);
		phoneStateLockImageView = (ImageView) findViewById(R.id.lock_image_view2);
		storageLockImageView = (ImageView) findViewById(R.id.lock_image_view3);

		findViewById(R.id.continue_button).setOnClickListener(this);

		// Html.fromHtml renders each title in bold, followed by a line break and then the plain
		// description.
		String boldContactsText = "<b>Read Contacts</b><br></br>",
				normalContactsText = "Required to read contacts call logs",
				boldPhoneStateText = "<b>Access Phone State</b><br></br>",
				normalPhoneStateText = "Required for dialer code",
				boldStorageText = "<b>Access Storage</b><br></br>",
				normalStorageText = "Required to access media";

		contactsTextView.setText(Html.fromHtml(boldContactsText + normalContactsText));
		phoneStateTextView.setText(Html.fromHtml(boldPhoneStateText + normalPhoneStateText));
		storageTextView.setText(Html.fromHtml(boldStorageText + normalStorageText));

		// Icons start from the current grant state, so rows granted in an earlier session already
		// show as unlocked.
		contactsLockImageView.setImageResource(getImageResource(AppUtils.isPermissionGranted(getApplicationContext(), Manifest.permission.READ_CONTACTS)));
		phoneStateLockImageView.setImageResource(getImageResource(AppUtils.isPermissionGranted(getApplicationContext(), Manifest.permission.PROCESS_OUTGOING_CALLS)));
		storageLockImageView.setImageResource(getImageResource(AppUtils.isPermissionGranted(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)));
	}

	/**
	 * Finishing removes this screen from the back stack, so Back from SplashActivity does not
	 * return here.
	 */
	private void launchMainActivity() {
		Intent intent = new Intent(RequestPermissionsActivity.this, SplashActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Covers the return from the app details settings screen that onClick opens, once the user
		// has granted everything there.
		if(isAllRequiredPermissionsGranted(getApplicationContext())) {
			launchMainActivity();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.request_permissions, menu);
		// Returning false keeps the inflated menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is reported as handled but triggers no other action.
		return id == R.id.action_settings || super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {

		//If all permissions have been granted already, no need
		if(isAllRequiredPermissionsGranted(getApplicationContext())) {
			launchMainActivity();
		}else { //Continue to open settings screen
			Intent settingsIntent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
					Uri.parse("package:" + getPackageName()));
			// resolveActivity returns null when no activity handles the settings intent; in that
			// case the app goes on to SplashActivity instead of calling startActivity, which would
			// throw.
			ResolveInfo resolveInfo = getPackageManager().resolveActivity(settingsIntent, 0);
			if(resolveInfo!=null)
				startActivity(settingsIntent);
			else
				launchMainActivity();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The -100 sentinel is used when grantResults is empty and never equals
		// PERMISSION_GRANTED, so the icon stays locked. Only the first entry is read because each
		// request asks for a single permission.
		int grantedStatus = -100;
		if(grantResults != null && grantResults.length > 0) {
			grantedStatus = grantResults[0];
		}

		switch (requestCode) {
			case REQUEST_CODE_CONTACTS:
				onContactPermissionResult(grantedStatus);
				break;
			case REQUEST_CODE_PHONE_STATE:
				onPhoneStatePermissionResult(grantedStatus);
				break;
			case REQUEST_CODE_STORAGE:
				onStoragePermissionResult(grantedStatus);
				break;
			default:
				break;
		}
	}

	/**
	 * A denial does not stop the chain: the next missing permission is still requested, and the
	 * activity stays open with the continue button as the route to settings.
	 */
	private void onContactPermissionResult(int grantedStatus) {
		contactsLockImageView.setImageResource(getImageResource(grantedStatus == PackageManager.PERMISSION_GRANTED));

		if(!AppUtils.isPermissionGranted(getApplicationContext(), Manifest.permission.PROCESS_OUTGOING_CALLS)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.PROCESS_OUTGOING_CALLS}, REQUEST_CODE_PHONE_STATE);
		}else if(!AppUtils.isPermissionGranted(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
		} else if(isAllRequiredPermissionsGranted(getApplicationContext())) {
			launchMainActivity();
		}
	}

	/**
	 * Only storage can still be outstanding after the outgoing-calls step.
	 */
	private void onPhoneStatePermissionResult(int grantedStatus) {
		phoneStateLockImageView.setImageResource(getImageResource(grantedStatus == PackageManager.PERMISSION_GRANTED));

		if(!AppUtils.isPermissionGranted(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_CODE_STORAGE);
		} else if(isAllRequiredPermissionsGranted(getApplicationContext())) {
			launchMainActivity();
		}
	}

	/**
	 * Last link of the chain; if any earlier permission was denied, the all-granted check fails
	 * and the screen stays.
	 */
	private void onStoragePermissionResult(int grantedStatus) {
		storageLockImageView.setImageResource(getImageResource(grantedStatus == PackageManager.PERMISSION_GRANTED));
		if(isAllRequiredPermissionsGranted(getApplicationContext())) {
			launchMainActivity();
		}
	}

	private static int getImageResource(boolean permissionGranted) {
		return permissionGranted ? R.drawable.unlocked : R.drawable.lock;
	}

	/**
	 * Short-circuit && stops at the first missing permission. The method is public and static, so
	 * it works with any Context.
	 */
	public static boolean isAllRequiredPermissionsGranted(Context context) {
		return AppUtils.isPermissionGranted(context, Manifest.permission.READ_CONTACTS)
				&& AppUtils.isPermissionGranted(context, Manifest.permission.PROCESS_OUTGOING_CALLS)
				&& AppUtils.isPermissionGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE);
	}
}

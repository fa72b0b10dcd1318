/*
 * Reads the locked app's package name from the "packageName" extra and shows that app's label. A
 * tap on OK compares the typed code with the stored app lock code. A match puts the package into
 * AppLockService.unlockedPackageName and closes this screen. Any other entry shows a toast and
 * clears the field. Back leaves through the home screen rather than returning to the locked app.
 */
package com.elrezo;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bgi.magiccode.R;
import com.elrezo.services.AppLockService;
import com.elrezo.sharedprefrences.MySharedPrefrences;

/**
 * Opened by AppLockService over a hidden app: the app lock code lets that app through. Also a
 * lock activity that AddAllUserDataBackAsyncTask tests for with instanceof.
 */
public class LockScreenAppActivity extends Activity implements View.OnClickListener {

	private String packageName;
	private EditText app_lock_code_edittext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_screen_app);
		packageName = getIntent().getStringExtra("packageName");
		PackageManager packageManager = getPackageManager();
		// If no installed package has this name, the label lookup throws NameNotFoundException,
		// which is only printed; the label view then keeps its text from the layout.
		try {
			((TextView) findViewById(R.id.app_name_textview)).setText(packageManager
					.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		app_lock_code_edittext = (EditText) findViewById(R.id.app_lock_code_edittext);
		findViewById(R.id.ok_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String code = app_lock_code_edittext.getText().toString();
		// The isEmpty test comes first, so an empty entry never unlocks and always gets its own
		// message.
		if (!code.isEmpty() && code.equals(MySharedPrefrences.getInstance(getApplicationContext()).getAppLockCode())) {
			// This static field holds one package name, so each unlock replaces the one before it.
			AppLockService.unlockedPackageName = packageName;
			finish();
		} else {
			Toast.makeText(this, code.isEmpty() ? R.string.appLockCodeEmpty : R.string.appLockCode_notCorrect,
					Toast.LENGTH_SHORT).show();
			// After a miss the whole code must be typed again.
			app_lock_code_edittext.setText("");
		}
	}

	/** Back does not reach the locked app: it goes to the home screen. */
	@Override
	public void onBackPressed() {
		startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		finish();
	}
}

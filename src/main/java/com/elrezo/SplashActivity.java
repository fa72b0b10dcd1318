package com.elrezo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.elrezo.util.VersionUtils;

/** The screen the permissions gate leads to: it opens the home, and over it the overlay setting while overlays are not allowed. */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, InvisibleHomeActivity.class));
		if (VersionUtils.hasMarshmallow() && !Settings.canDrawOverlays(this))
			startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
		finish();
	}
}

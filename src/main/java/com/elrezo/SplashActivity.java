package com.elrezo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/** The screen the permissions gate leads to: it opens the home. */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, InvisibleHomeActivity.class));
		finish();
	}
}

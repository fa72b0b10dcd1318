package com.elrezo;

import android.app.Activity;

/** A lock activity that TransparentLockActivity only tests for with instanceof. */
public class LockScreenAppActivity extends Activity {
}

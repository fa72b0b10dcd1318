/*
 * Reports whether the device runs at least the Lollipop or Marshmallow API level.
 */
package com.elrezo.util;

import android.os.Build;

public class VersionUtils {

	public static boolean hasLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean hasMarshmallow() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}
}

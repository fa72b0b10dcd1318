/*
 * Checks, under Robolectric, that the launcher entry of RequestPermissionsActivity, with the
 * contacts, outgoing-call and storage permissions all denied, asks for them one at a time in that
 * order. Each request must be a single-permission system dialog. Once all three are granted and
 * answered, the next activity it starts must be SplashActivity.
 */
package com.elrezo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

@RunWith(RobolectricTestRunner.class)
public class RequestPermissionsActivityTest {

	@Test
	public void launcherAsksEachPermissionInTurnThenOpensSplash() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		String[] order = { Manifest.permission.READ_CONTACTS, Manifest.permission.PROCESS_OUTGOING_CALLS,
				Manifest.permission.READ_EXTERNAL_STORAGE };
		// Denying all three first means the activity finds each one missing, so it has a reason to
		// ask for every one.
		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(order);
		RequestPermissionsActivity activity = (RequestPermissionsActivity) Robolectric
				.buildActivity(RequestPermissionsActivity.class, launcher).setup().get();
		ShadowActivity shadow = shadowOf(activity);
		for (String permission : order) {
			// Only the latest request can be read, so the loop checks the order by reading it
			// again after each answered dialog.
			ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
			assertEquals(1, request.requestedPermissions.length);
			assertEquals(permission, request.requestedPermissions[0]);
			Intent dialog = shadow.getNextStartedActivity();
			assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, dialog.getAction());
			// The grant is made before the result is delivered, so the permission is already held
			// when the activity handles the answer.
			shadowOf(activity.getApplication()).grantPermissions(permission);
			shadow.receiveResult(dialog, Activity.RESULT_OK, new Intent()
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
					.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { PackageManager.PERMISSION_GRANTED }));
		}
		assertEquals(SplashActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}

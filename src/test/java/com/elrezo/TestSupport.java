package com.elrezo;

import java.util.Map;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.elrezo.databasehelper.DatabaseHelper;
import com.elrezo.stubs.StubProviders;

import static org.robolectric.Shadows.shadowOf;

/** What the tests and the start share: the phone's providers and the app's permissions. */
public class TestSupport {

	public static void registerProviders() {
		for (Map.Entry<String, Class<? extends ContentProvider>> entry : StubProviders.PROVIDERS.entrySet()) {
			Robolectric.setupContentProvider(entry.getValue(), entry.getKey());
		}
	}

	/** DatabaseHelper keeps its first instance for the process: each test starts on a fresh one. */
	public static void resetDatabase() {
		try {
			java.lang.reflect.Field instance = DatabaseHelper.class.getDeclaredField("databaseHelper");
			instance.setAccessible(true);
			instance.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	public static void grantGatePermissions() {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.PROCESS_OUTGOING_CALLS,
				Manifest.permission.READ_EXTERNAL_STORAGE);
	}

	/** Runs what the app's background tasks and the main looper have queued. */
	public static void idle() {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}
}

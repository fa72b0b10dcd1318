/*
 * Lists the stand-ins for the phone's providers (call log, SMS, MMS, mms-sms, contacts, media
 * store), used by tests and the Robolectric start because Robolectric has none of them.
 */
package com.elrezo.stubs;

import android.content.ContentProvider;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Authority → stub provider class, for registering them all, e.g. in a test:
 * <pre>
 * for (Map.Entry&lt;String, Class&lt;? extends ContentProvider&gt;&gt; e : StubProviders.PROVIDERS.entrySet())
 *     Robolectric.setupContentProvider(e.getValue(), e.getKey());
 * </pre>
 * Each application object gets its own empty in-memory data, so every Robolectric test starts
 * clean. The SMS, MMS and mms-sms stubs share their tables (threads, sms, pdu, part, addr).
 */
public final class StubProviders {

	public static final Map<String, Class<? extends ContentProvider>> PROVIDERS;
	static {
		Map<String, Class<? extends ContentProvider>> providers = new LinkedHashMap<String, Class<? extends ContentProvider>>();
		providers.put(CallLogStubProvider.AUTHORITY, CallLogStubProvider.class);
		providers.put(SmsStubProvider.AUTHORITY, SmsStubProvider.class);
		providers.put(MmsStubProvider.AUTHORITY, MmsStubProvider.class);
		providers.put(MmsSmsStubProvider.AUTHORITY, MmsSmsStubProvider.class);
		providers.put(ContactsStubProvider.AUTHORITY, ContactsStubProvider.class);
		providers.put(MediaStoreStubProvider.AUTHORITY, MediaStoreStubProvider.class);
		PROVIDERS = Collections.unmodifiableMap(providers);
	}

	private StubProviders() {
	}
}

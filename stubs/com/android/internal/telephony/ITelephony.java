/*
 * Stand-in for the device's hidden telephony interface, which is not rebuilt here: android-all's
 * copy has no endCall(), so this declares the one member the app calls, to compile its caller.
 */
package com.android.internal.telephony;

public interface ITelephony {

	boolean endCall();
}

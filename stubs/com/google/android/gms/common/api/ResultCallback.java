/*
 * Stand-in for Google Play services sign-in (a sign-in service, not rebuilt): only the members
 * that the app calls. The signed-in Google account is the device's first "com.google" account in
 * AccountManager.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}

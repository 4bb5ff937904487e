/*
 * Lets the sign-in fragments show and hide the host's spinner around their server calls.
 */
package com.wellaren.activity.auth;

/**
 * Told by the sign-in screens while they wait for the auth server.
 */
public interface AuthOnLoadingListener {
	void onLoadingStart();

	void onLoadingFinish();
}

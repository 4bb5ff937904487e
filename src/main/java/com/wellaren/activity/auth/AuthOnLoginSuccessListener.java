/*
 * Tells the host that a sign-in or sign-up went through.
 */
package com.wellaren.activity.auth;

public interface AuthOnLoginSuccessListener {
	void onLoginSuccess();
}

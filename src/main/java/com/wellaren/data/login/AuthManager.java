/*
 * Holds the auth session as a public field that sign-in code sets on success. Beside it sits an
 * AuthService built from the same settings.
 */
package com.wellaren.data.login;

import com.wellaren.context.ConfigManager;
import com.wellaren.web.auth.AuthService;

/**
 * The app's sign-in: the session that the auth server opened, and the service that talks to it.
 */
public final class AuthManager {

	public String session;
	public final AuthService authService;

	public AuthManager(ConfigManager configManager) {
		authService = new AuthService(configManager);
	}
}

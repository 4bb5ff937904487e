/*
 * Filled by AuthService from the JSON answer. session and message stay null when absent.
 */
package com.wellaren.data.login;

/**
 * The auth server's answer: its status ("SUCCESS" when it went through), the session it opened,
 * and its message for the user when it refused.
 */
public final class LoginResponse {
	public String status;
	public String session;
	public String message;
}

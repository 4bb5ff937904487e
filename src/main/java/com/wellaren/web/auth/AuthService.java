/*
 * Maps each auth operation to a POST on ServerUrl plus "/auth/" plus the action, and converts the
 * JSON answer into a LoginResponse. All three public methods share call.
 */
package com.wellaren.web.auth;

import com.wellaren.context.ConfigManager;
import com.wellaren.data.login.LoginRequest;
import com.wellaren.data.login.LoginResponse;
import com.wellaren.web.HttpJson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * The app's auth server: sign-in with a provider's token, sign-up and login help.
 */
public final class AuthService {

	private final ConfigManager configManager;

	public AuthService(ConfigManager configManager) {
		this.configManager = configManager;
	}

	public LoginResponse login(LoginRequest request) throws IOException, JSONException {
		// requestId goes through String.valueOf, so a null UUID is sent as the text "null" rather
		// than left out like the other null fields.
		return call("login", "requestId", String.valueOf(request.requestId), "provider", request.provider,
				"accessToken", request.accessToken, "name", request.name, "username", request.username,
				"clientId", request.clientId);
	}

	public LoginResponse signUp(String username, String password, String email, String name) throws IOException, JSONException {
		return call("signup", "username", username, "password", password, "email", email, "name", name);
	}

	public LoginResponse submitHelpRequest(String email) throws IOException, JSONException {
		return call("help", "email", email);
	}

	private LoginResponse call(String action, String... fields) throws IOException, JSONException {
		JSONObject answer = HttpJson.post(configManager.config.ServerUrl + "/auth/" + action, fields);
		LoginResponse response = new LoginResponse();
		// status is required: an answer without it throws JSONException, whereas session and
		// message may be missing.
		response.status = answer.getString("status");
		response.session = answer.optString("session", null);
		response.message = answer.optString("message", null);
		return response;
	}
}

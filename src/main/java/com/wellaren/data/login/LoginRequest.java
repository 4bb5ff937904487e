/*
 * The fields AuthService.login posts. A null string field is left out of the form.
 */
package com.wellaren.data.login;

import java.util.UUID;

public final class LoginRequest {
	public UUID requestId;
	public String provider;
	public String accessToken;
	public String name;
	public String username;
	public String clientId;
}

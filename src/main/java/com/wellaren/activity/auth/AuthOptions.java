/*
 * Converts a Bundle of sign-in options into typed fields in a single pass. fromBundle casts each
 * raw value, and text resolves resource ids through the Context, so the screens never read the
 * Bundle themselves.
 */
package com.wellaren.activity.auth;

import android.content.Context;
import android.os.Bundle;

/**
 * The sign-in screens' options, read from a Bundle under the names of the fields. A missing
 * option stays null; a text may be given as a string or as a string resource.
 */
public final class AuthOptions {

	/**
	 * Boxed types, so an absent key stays null rather than turning into false or 0.
	 */
	public Integer logoResId;
	public Boolean usernameLoginEnabled;
	public Boolean facebookLoginEnabled;
	public Boolean twitterLoginEnabled;
	public Boolean googleLoginEnabled;
	public Integer minPasswordLength;
	public CharSequence loginButtonText;
	public CharSequence signupButtonText;
	public CharSequence loginHelpText;
	public CharSequence facebookButtonText;
	public CharSequence twitterButtonText;
	public CharSequence googleButtonText;
	public CharSequence createAccountText;
	private boolean usesEmail;

	public static AuthOptions fromBundle(Bundle bundle, Context context) {
		AuthOptions options = new AuthOptions();
		// A value of another type under the same key, such as a String, makes this cast throw
		// ClassCastException.
		options.logoResId = (Integer) bundle.get("logoResId");
		options.usernameLoginEnabled = (Boolean) bundle.get("usernameLoginEnabled");
		options.facebookLoginEnabled = (Boolean) bundle.get("facebookLoginEnabled");
		options.twitterLoginEnabled = (Boolean) bundle.get("twitterLoginEnabled");
		options.googleLoginEnabled = (Boolean) bundle.get("googleLoginEnabled");
		options.minPasswordLength = (Integer) bundle.get("minPasswordLength");
		options.loginButtonText = text(bundle, "loginButtonText", context);
		options.signupButtonText = text(bundle, "signupButtonText", context);
		options.loginHelpText = text(bundle, "loginHelpText", context);
		options.facebookButtonText = text(bundle, "facebookButtonText", context);
		options.twitterButtonText = text(bundle, "twitterButtonText", context);
		options.googleButtonText = text(bundle, "googleButtonText", context);
		options.createAccountText = text(bundle, "createAccountText", context);
		// Unlike the other options, a missing usesEmail reads as false, because getBoolean
		// supplies that default.
		options.usesEmail = bundle.getBoolean("usesEmail");
		return options;
	}

	private static CharSequence text(Bundle bundle, String name, Context context) {
		Object value = bundle.get(name);
		// Example: loginButtonText given as an int resource id becomes that resource's text. Given
		// as a String it passes through unchanged, and an absent key gives null.
		return value instanceof Integer ? context.getText((Integer) value) : (CharSequence) value;
	}

	public boolean usesEmail() {
		return usesEmail;
	}

	public void setUsesEmail(boolean usesEmail) {
		this.usesEmail = usesEmail;
	}

	/** Turns the username and password form on or off. */
	public void setLoginEnabled(boolean enabled) {
		usernameLoginEnabled = enabled;
	}
}

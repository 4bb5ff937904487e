/*
 * Stand-in for Google Play services sign-in (a sign-in service, not rebuilt): only the members
 * that the app calls. The signed-in Google account is the device's first "com.google" account in
 * AccountManager.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class GoogleAuthUtil {

	/** A token for the account and scope; the account must be on the device. */
	public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
		if (!Arrays.asList(AccountManager.get(context).getAccountsByType(account.type)).contains(account)) {
			throw new GoogleAuthException("No such account on this device: " + account.name);
		}
		// Encodes the name and scope locally, unlike Play services, which fetches an OAuth token.
		return Base64.encodeToString((account.name + " " + scope).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}

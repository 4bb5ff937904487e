/*
 * Stand-in for Google Play services sign-in (a sign-in service, not rebuilt): only the members
 * that the app calls. The signed-in Google account is the device's first "com.google" account in
 * AccountManager.
 */
package com.google.android.gms.plus.model.people;

import android.accounts.Account;

public final class Person {

	private final Account account;

	public Person(Account account) {
		this.account = account;
	}

	/** The account name before its '@'. */
	public String getDisplayName() {
		// Taken from the account name, not from the Google profile.
		return account.name.split("@")[0];
	}

	/** This stand-in has no profile picture. */
	public Object getImage() {
		return null;
	}

	/** This stand-in has no profile page. */
	public String getUrl() {
		return null;
	}
}

/*
 * Stand-in for Google Play services sign-in (a sign-in service, not rebuilt): only the members
 * that the app calls. The signed-in Google account is the device's first "com.google" account in
 * AccountManager.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.model.people.Person;

public final class Plus {

	public static final String API = "plus";
	public static final String SCOPE_PLUS_PROFILE = "profile";
	public static final String SCOPE_PLUS_LOGIN = "login";
	public static final People PeopleApi = new People();
	public static final Accounts AccountApi = new Accounts();

	public static final class People {
		/** The person of the connected account, or null. */
		public Person getCurrentPerson(GoogleApiClient client) {
			return client.isConnected() ? new Person(client.getAccount()) : null;
		}

		/** The people that the user sees: this stand-in knows none, and answers at once. */
		public PendingResult loadVisible(GoogleApiClient client, String pageToken) {
			return new PendingResult();
		}
	}

	public static final class PendingResult {
		public void setResultCallback(ResultCallback<Result> callback) {
			// Answers at once with an empty result, while Play services delivers the loaded people
			// later.
			callback.onResult(new Result() {
			});
		}
	}

	public static final class Accounts {
		public String getAccountName(GoogleApiClient client) {
			return client.getAccount().name;
		}
	}
}

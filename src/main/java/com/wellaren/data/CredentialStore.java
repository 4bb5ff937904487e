/*
 * Keeps each forum account's username and password in a private SharedPreferences file. Entries
 * are keyed by the account's moduleId, so accounts of different modules never share entries.
 */
package com.wellaren.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellaren.data.forum.ForumAccountState;

/**
 * The saved sign-in of each forum account, kept on the device. A null value removes it.
 */
public final class CredentialStore {

	private final SharedPreferences preferences;

	public CredentialStore(Context context) {
		preferences = context.getSharedPreferences("credentials", Context.MODE_PRIVATE);
	}

	public String getUserName(ForumAccountState account) {
		return preferences.getString("username." + account.moduleId, null);
	}

	public String getPassword(ForumAccountState account) {
		return preferences.getString("password." + account.moduleId, null);
	}

	public void setUserName(ForumAccountState account, String userName) {
		// Example: moduleId 7 stores the name under "username.7". apply writes asynchronously, and
		// putString with a null value removes the key.
		preferences.edit().putString("username." + account.moduleId, userName).apply();
	}

	public void setPassword(ForumAccountState account, String password) {
		preferences.edit().putString("password." + account.moduleId, password).apply();
	}
}

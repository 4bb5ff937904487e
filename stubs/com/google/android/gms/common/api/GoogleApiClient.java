/*
 * Stand-in for Google Play services sign-in (a sign-in service, not rebuilt): only the members
 * that the app calls. The signed-in Google account is the device's first "com.google" account in
 * AccountManager.
 */
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListener = listener;
			return this;
		}

		/**
		 * The API and the scope are ignored; Play services requests them when the client connects.
		 */
		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final Context context;
	private ConnectionCallbacks callbacks;
	private OnConnectionFailedListener failedListener;
	private Account account;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	/**
	 * Connects when the device holds a Google account. Otherwise it fails with a resolution: the
	 * system's screen that adds one.
	 */
	public void connect() {
		Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
		if (accounts.length > 0) {
			account = accounts[0];
			// Calls back at once on the caller's thread, while Play services connects
			// asynchronously.
			callbacks.onConnected(null);
		} else {
			Intent addAccount = new Intent(Settings.ACTION_ADD_ACCOUNT).putExtra(Settings.EXTRA_ACCOUNT_TYPES, new String[] {"com.google"});
			failedListener.onConnectionFailed(new ConnectionResult(PendingIntent.getActivity(context, 0, addAccount, PendingIntent.FLAG_IMMUTABLE)));
		}
	}

	public void reconnect() {
		account = null;
		connect();
	}

	public void disconnect() {
		account = null;
	}

	public boolean isConnected() {
		return account != null;
	}

	/** The connected account, or null. */
	public Account getAccount() {
		return account;
	}
}

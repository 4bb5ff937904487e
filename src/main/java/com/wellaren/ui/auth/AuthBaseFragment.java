/*
 * Gives sign-in fragments toast helpers and AuthServerCall, a task that wraps one auth server
 * request. Subclasses supply call and onSuccess. The task looks up the AuthManager, drives the
 * loading listener and turns failures into toasts.
 */
package com.wellaren.ui.auth;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.login.AuthManager;
import com.wellaren.data.login.LoginResponse;
import com.wellaren.task.BackgroundTask;
import com.wellaren.util.ErrorLogger;

/**
 * The sign-in screens' common part: the host's loading listener, their toasts and their calls
 * to the auth server.
 */
public class AuthBaseFragment extends Fragment {

	/**
	 * Has to be set before an AuthServerCall runs, because both callbacks use it directly.
	 */
	protected AuthOnLoadingListener loadingListener;

	protected void showToast(int messageId) {
		showToast(getString(messageId));
	}

	protected void showToast(CharSequence message) {
		Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Calls the auth server off the main thread, with the loading listener told before and after.
	 * An answer other than SUCCESS toasts the server's message.
	 */
	protected abstract class AuthServerCall extends BackgroundTask {

		protected AuthManager authManager;

		protected abstract LoginResponse call() throws Exception;

		protected abstract void onSuccess(LoginResponse response);

		@Override
		protected void onPreExecute() {
			authManager = ((ApplicationContext) getActivity().getApplicationContext()).authManager;
			loadingListener.onLoadingStart();
		}

		@Override
		protected Object doInBackground() {
			try {
				return call();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
				// Any exception, checked ones included, becomes a null result, which onPostExecute
				// shows as the toast "failed".
				return null;
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			loadingListener.onLoadingFinish();
			// The spinner stops even if the fragment has left in the meantime. A detached fragment
			// then gets no toast and no onSuccess, since getString and getActivity need it
			// attached.
			if (!isAdded()) return;
			LoginResponse response = (LoginResponse) result;
			if (response == null) {
				showToast("failed");
			} else if ("SUCCESS".equals(response.status)) {
				onSuccess(response);
			} else {
				showToast(response.message);
			}
		}
	}
}

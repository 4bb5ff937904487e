/*
 * Builds the login screen from the AuthOptions in the fragment arguments. It shows the
 * username/password form and each provider button only when the options enable it and the layout
 * contains the needed views. Signup, help, Facebook and Twitter clicks each call
 * loginListener.onLoginStarted(). The Google button connects googleApiClient, and onConnected then
 * runs LoginTask, which gets an ID token off the main thread and logs in through the auth service;
 * on "SUCCESS" it stores the session and finishes the activity. Connection failures that have a
 * resolution launch it with request code 0, and onEventMainThread picks up that result to
 * reconnect.
 */
package com.wellaren.ui.auth;

import android.accounts.Account;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Ramez.under.the.snow.ahmed.R;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.activity.auth.AuthOptions;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.ActivityResultEvent;
import com.wellaren.data.login.LoginRequest;
import com.wellaren.data.login.LoginResponse;
import com.wellaren.task.BackgroundTask;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;
import java.util.UUID;

import de.greenrobot.event.EventBus;

/**
 * Allows the user to log in by entering a username and password, or with
 * Facebook, Twitter or Google.
 */
public final class AuthLoginFragment extends AuthBaseFragment implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener, ResultCallback {


	/**
	 * Cast from the Activity's application context in onCreate; LoginTask reads authManager from
	 * it to call the login service and to store the session.
	 */
	private ApplicationContext applicationContext;

	/*
	 * Google
	 */
	GoogleApiClient googleApiClient;
	/**
	 * True while a Google resolution activity is showing, so onConnectionFailed launches at most
	 * one; cleared when that result arrives or when launching fails.
	 */
	private boolean resolvingError;

	/**
	 * @param options
	 *            for configuring this Fragment's text, etc.
	 */
	public static AuthLoginFragment newInstance(Bundle options) {
		AuthLoginFragment fragment = new AuthLoginFragment();
		fragment.setArguments(options);
		return fragment;
	}

	/*
	 * Listeners and callbacks
	 */
	AuthLoginFragmentListener loginListener;
	private AuthOnLoginSuccessListener loginSuccessListener;

	private View loginForm;

	EditText usernameInput;
	EditText passwordInput;
	private TextView loginHelpButton;
	private Button loginButton;
	private Button signupButton;
	private Button facebookLoginButton;
	private Button twitterLoginButton;
	private Button googleLoginButton;
	
	AuthOptions authOptions;

	boolean resumeAfterLogin;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The Google client and the EventBus registration are set up once per fragment instance
		// here and torn down in onDestroy.
		applicationContext = (ApplicationContext) getActivity()
				.getApplicationContext();
		googleApiClient = new GoogleApiClient.Builder(getActivity())
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_PROFILE)
				.addScope(Plus.SCOPE_PLUS_LOGIN).build();

		// The isRegistered check keeps a second registration from throwing if onCreate runs again
		// on the same instance.
		if (!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Options are rebuilt from the arguments on every view creation, and then the email and
		// login flags are set to false on that fresh copy.
		this.authOptions = AuthOptions.fromBundle(getArguments(), getActivity());
		this.authOptions.setUsesEmail(false);
		this.authOptions.setLoginEnabled(false);

		View v = inflater.inflate(R.layout.auth_login_fragment, container,
				false);

		ImageView logo = (ImageView) v.findViewById(R.id.app_logo);
		loginForm = v.findViewById(R.id.auth_login);
		usernameInput = (EditText) v.findViewById(R.id.login_username_input);
		passwordInput = (EditText) v.findViewById(R.id.login_password_input);
		loginHelpButton = (Button) v.findViewById(R.id.auth_login_help);
		loginButton = (Button) v.findViewById(R.id.auth_login_button);
		signupButton = (Button) v.findViewById(R.id.auth_signup_button);
		facebookLoginButton = (Button) v.findViewById(R.id.facebook_login);
		twitterLoginButton = (Button) v.findViewById(R.id.twitter_login);
		googleLoginButton = (Button) v.findViewById(R.id.google_login);

		// The logo is replaced only when the layout has the view and the options name a resource;
		// otherwise the layout's own image stays.
		if (logo != null && authOptions.logoResId != null) {
			logo.setImageResource(authOptions.logoResId);
		}

		// A null Boolean counts as disabled, so the form shows only when the option is explicitly
		// true.
		boolean showLogin = authOptions.usernameLoginEnabled != null
				&& authOptions.usernameLoginEnabled.booleanValue();
		if (showLogin) {
			if (usernameInput == null) {
				getString(R.string.auth_login_warning_layout_missing_username_field);
			}
			if (passwordInput == null) {
				getString(R.string.auth_login_warning_layout_missing_password_field);
			}
			if (loginButton == null) {
				getString(R.string.auth_login_warning_layout_missing_login_button);
			}
			if (signupButton == null) {
				getString(R.string.auth_login_warning_layout_missing_signup_button);
			}
			if (loginHelpButton == null) {
				getString(R.string.auth_login_warning_layout_missing_login_help_button);
			}
			// The form stays enabled only if all five views exist, so a layout with just some of
			// them gets no listeners attached and its form is never made visible.
			showLogin = usernameInput != null && passwordInput != null
					&& loginButton != null && signupButton != null
					&& loginHelpButton != null;

			if (!showLogin) {
				getString(R.string.auth_login_warning_disabled_username_password_login);
			}
		}

		if (showLogin) {
			loginForm.setVisibility(View.VISIBLE);

			if (authOptions.usesEmail()) {
				usernameInput.setHint(R.string.auth_email_input_hint);
				usernameInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			}

			if (authOptions.loginButtonText != null) {
				loginButton.setText(authOptions.loginButtonText);
			}
			// Checks the username before the password, so an empty username shows only the
			// username (or email) toast even when the password is empty too.
			loginButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String username = usernameInput.getText().toString();
					String password = passwordInput.getText().toString();

					// Validate the log in data
					if (username.length() == 0) {
						if (authOptions.usesEmail()) {
							showToast(R.string.auth_no_email_toast);
						} else {
							showToast(R.string.auth_no_username_toast);
						}
					} else if (password.length() == 0) {
						showToast(R.string.auth_no_password_toast);
					}
				}
			});

			if (authOptions.signupButtonText != null) {
				signupButton.setText(authOptions.signupButtonText);
			}
			// Signup reports onLoginStarted to the host activity, which decides what to show next.
			signupButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Notify the listener that signup has started
					loginListener.onLoginStarted();
				}
			});

			if (authOptions.loginHelpText != null) {
				loginHelpButton.setText(authOptions.loginHelpText);
			}
			// The help link calls the same onLoginStarted callback as the signup button.
			loginHelpButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Notify the listener
					loginListener.onLoginStarted();
				}
			});
		}

		/*
		 * Facebook button
		 */
		// Check if Facebook login is enabled
		boolean showFacebookLogin = authOptions.facebookLoginEnabled != null
				&& authOptions.facebookLoginEnabled.booleanValue();
		// Facebook login stays on only when the option is true and the layout has the button; a
		// layout without it turns the option off for this view.
		if (showFacebookLogin) {
			// Check if the layout has a Facebook button
			if (this.facebookLoginButton != null) {
				showFacebookLogin = true;
			} else {
				// The button is missing, so skip Facebook login
				showFacebookLogin = false;
				getString(R.string.auth_login_warning_disabled_facebook_login);
			}
		}

		if (showFacebookLogin) {
			this.facebookLoginButton.setVisibility(View.VISIBLE);

			if (this.authOptions.facebookButtonText != null) {
				this.facebookLoginButton
						.setText(this.authOptions.facebookButtonText);
			}
			this.facebookLoginButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// Notify the listener
					loginListener.onLoginStarted();
					
				}
			});
		}

		/*
		 * Twitter button
		 */
		// Check if Twitter login is enabled
		boolean showTwitterLogin = this.authOptions.twitterLoginEnabled != null
				&& this.authOptions.twitterLoginEnabled.booleanValue();
		// Same rule as for Facebook: the option must be true and the button must exist.
		if (showTwitterLogin) {
			// Check if the layout has a Twitter button
			if (twitterLoginButton != null) {
				showTwitterLogin = true;
			} else {
				// The button is missing, so skip Twitter login
				showTwitterLogin = false;
				getString(R.string.auth_login_warning_disabled_twitter_login);
			}
		}

		if (showTwitterLogin) {
			twitterLoginButton.setVisibility(View.VISIBLE);

			if (authOptions.twitterButtonText != null) {
				twitterLoginButton.setText(authOptions.twitterButtonText);
			}
			twitterLoginButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// Notify the listener
					loginListener.onLoginStarted();
				}
			});
		}

		/*
		 * Google button
		 */
		// Check if Google login is enabled
		boolean showGoogleLogin = this.authOptions.googleLoginEnabled != null
				&& this.authOptions.googleLoginEnabled.booleanValue();
		// Same rule again for Google, so a missing button means the Google client is never
		// connected from this screen.
		if (showGoogleLogin) {
			// Check if the layout has a Google button
			if (this.googleLoginButton != null) {
				showGoogleLogin = true;
			} else {
				// The button is missing, so skip Google login
				showGoogleLogin = false;
				getString(R.string.auth_login_warning_disabled_google_login);
			}
		}

		if (showGoogleLogin) {
			googleLoginButton.setVisibility(View.VISIBLE);

			if (authOptions.googleButtonText != null) {
				this.googleLoginButton.setText(authOptions.googleButtonText);
			}
			this.googleLoginButton.setOnClickListener(new View.OnClickListener() {

				public void onClick(View view) {
					// Only starts the connection; the actual login continues in onConnected or, on
					// failure, in onConnectionFailed.
					googleApiClient.connect();
				}
			});
		}


		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The three checks run in order, and the first interface the activity lacks raises
		// IllegalArgumentException, so attaching fails unless all three are implemented;
		// loadingListener is a field of the base class.
		if (activity instanceof AuthLoginFragmentListener) {
			this.loginListener = (AuthLoginFragmentListener) activity;
		} else {
			throw new IllegalArgumentException(
					"Activity must implemement AuthLoginFragmentListener");
		}
		if (activity instanceof AuthOnLoginSuccessListener) {
			this.loginSuccessListener = (AuthOnLoginSuccessListener) activity;
		} else {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoginSuccessListener");
		}
		if (activity instanceof AuthOnLoadingListener) {
			this.loadingListener = (AuthOnLoadingListener) activity;
		} else {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoadingListener");
		}
	}

	/**
	 * Fetches a Google ID token and logs in to the server with it.
	 */
	private final class LoginTask extends
			BackgroundTask {
		/**
		 * Server client ID goes into the token scope as the audience, while the Android client ID
		 * travels in the LoginRequest.
		 */
		private String serverClientId;
		private String androidClientId;
		/**
		 * Set by fetchToken on the background thread and read by onPostExecute; it stays null if
		 * fetchToken returned early or the service call threw.
		 */
		private LoginResponse loginResponse;

		private LoginTask() {
			serverClientId = "YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com";
			androidClientId = "YOUR_ANDROID_CLIENT_ID.apps.googleusercontent.com";
		}

		/**
		 * Reads loginResponse rather than the result argument. A null response throws on the first
		 * dereference and lands in the catch, which shows "failed" only while the fragment is
		 * still added.
		 */
		@Override
		protected void onPostExecute(Object result) {
			try {
				Toast.makeText(AuthLoginFragment.this.getActivity(), loginResponse.status, Toast.LENGTH_LONG).show();

				// Only the exact status "SUCCESS" stores the session; any other status shows a
				// second "failed" toast after the status toast.
				if (loginResponse.status.equals("SUCCESS")) {
					applicationContext.authManager.session = loginResponse.session;
					
					// finish
					AuthLoginFragment.this.getActivity().finish();
				} else {
					Toast.makeText(AuthLoginFragment.this.getActivity(), "failed", Toast.LENGTH_LONG).show();
				}
			} catch (Exception ex) {
				// Once the user has left the screen there is no activity to show it on.
				if (isAdded())
					Toast.makeText(AuthLoginFragment.this.getActivity(), "failed", Toast.LENGTH_LONG).show();
			}
		}


        @Override
        protected Object doInBackground() {
            // The returned token is handed to onPostExecute but not used there; the login outcome
            // travels through loginResponse.
            return fetchToken();
        }

        /**
         * Gets a Google ID token and uses it to log in.
         */
        private String fetchToken() {
            // With no current person the task ends before any token or login call, leaving
            // loginResponse null.
            Person person = Plus.PeopleApi.getCurrentPerson(AuthLoginFragment.this.googleApiClient);
            if (person == null)
                return null;
            
            String personName = person.getDisplayName();
            person.getImage();
            person.getUrl();
            String accountName = Plus.AccountApi.getAccountName(AuthLoginFragment.this.googleApiClient);
            String email = Plus.AccountApi.getAccountName(AuthLoginFragment.this.googleApiClient);
            // The Google account name is used as the Account name with the "com.google" account
            // type that GoogleAuthUtil expects.
            Account account = new Account(email, "com.google");
            
            // The "audience:server:client_id:" prefix makes GoogleAuthUtil return an ID token
            // meant for that server client rather than an OAuth access token.
            String scopes = "audience:server:client_id:" + serverClientId;
            String token = "";
            try {
                // getToken blocks on network I/O, which is why this runs in doInBackground and not
                // on the main thread.
                token = GoogleAuthUtil.getToken(AuthLoginFragment.this.getActivity(), account, scopes);
                
                LoginRequest loginRequest = new LoginRequest();
                loginRequest.requestId = UUID.fromString("00000000-0000-0000-0000-000000000000");
                loginRequest.provider = "GOOGLE";
                loginRequest.accessToken = token;
                loginRequest.name = personName;
                loginRequest.username = accountName;
                loginRequest.clientId = androidClientId;
                
                // A synchronous service call; its response is kept in the field so onPostExecute
                // can act on it on the main thread.
                loginResponse = applicationContext.authManager.authService.login(loginRequest);
            } catch (IOException e) {
                // Each failure is only logged, so control returns normally and onPostExecute sees
                // whatever loginResponse held.
                Log.e("AuthLogin", "Error retrieving ID token.", e);
            } catch (GoogleAuthException e) {
                Log.e("AuthLogin", "Error retrieving ID token.", e);
            } catch (Exception ex) {
            	Log.e("AuthLogin", "Error retrieving ID token.", ex);
            }
            
            return token;
        }
	}

	
	/*
	 * Google CallBack
	 */
	@Override
	public void onConnected(Bundle connectionHint) {
		
		// Loads visible people with this fragment as callback; onResult ignores the result, so the
		// login does not wait for it.
		Plus.PeopleApi.loadVisible(this.googleApiClient, null).setResultCallback(this);
		
		// A new LoginTask is started on every successful connection, including reconnects after a
		// suspension or a resolution.
		new LoginTask().execute();
	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects right away after a suspension, which leads back to onConnected and another
		// LoginTask.
		googleApiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Does nothing when no resolution exists or one is already in progress, so the user sees
		// no message for unresolvable failures.
		if (!resolvingError && connectionResult.hasResolution()) {
			try {
				resolvingError = true;
				// Started on the activity with request code 0, so the result goes to the activity
				// and comes back here only as an ActivityResultEvent with requestCode 0.
				getActivity().startIntentSenderForResult(
						connectionResult.getResolution().getIntentSender(), 0,
						null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				// There was an error with the resolution intent. Try again.
				resolvingError = false;
				googleApiClient.connect();
			}
		}
	}

	@Override
	public void onResult(Result result) {
	}

	@Override
	public void onDestroy() {
		// Disconnects the client and unregisters from EventBus, matching the setup done in
		// onCreate.
		googleApiClient.disconnect();
		// stop listening for events
		if (EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * EventBus calls onEventMainThread methods on the main thread, so the client calls here run on
	 * the UI thread.
	 */
	public void onEventMainThread(ActivityResultEvent e) {
		// Request code 0 matches the one passed to startIntentSenderForResult in
		// onConnectionFailed.
		if (e.requestCode == 0) // Google Login Result
		{
			if (e.resultCode != Activity.RESULT_OK) {
				resumeAfterLogin = false;
			}
			// Cleared on any result, OK or not, so a later failure can start a new resolution; the
			// reconnect runs in both cases.
			resolvingError = false;
			if (!googleApiClient.isConnected())
				googleApiClient.reconnect();
		}
	}
	
	/**
	 * Implemented by the host activity; onAttach refuses activities that lack it.
	 */
	public interface AuthLoginFragmentListener {
		/**
		 * Called when the user attempted to submit the login form.
		 */
		public void onLoginSubmitted(String username, String password);

		/**
		 * Called when the user wants to view the signup screen.
		 */
		public void onLoginStarted();

	}
}

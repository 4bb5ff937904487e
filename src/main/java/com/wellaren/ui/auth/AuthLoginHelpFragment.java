package com.wellaren.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Ramez.under.the.snow.ahmed.R;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOptions;
import com.wellaren.data.login.LoginResponse;

/**
 * Allows the user to submit a login help request by entering an email
 * address.
 */
public final class AuthLoginHelpFragment extends AuthBaseFragment implements
		View.OnClickListener {

	/**
	 * @param options
	 *            a set of authentication options to customize View and behavior
	 */
	public static AuthLoginHelpFragment newInstance(Bundle options) {
		AuthLoginHelpFragment fragment = new AuthLoginHelpFragment();
		fragment.setArguments(options);
		return fragment;
	}

	private TextView instructionsText;
	private EditText emailInput;
	private Button submitButton;

	/*
	 * Listeners and callbacks
	 */
	AuthLoginHelpFragmentListener helpListener;

	/*
	 * Views and view state
	 */
	private AuthOptions authOptions;

	/**
	 * While false, a click validates the email and submits. While true, a click only notifies
	 * helpListener.
	 */
	private boolean submitted = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.authOptions = AuthOptions.fromBundle(getArguments(),
				getActivity());
		View v = inflater.inflate(R.layout.auth_login_help_fragment, container,	false);

		ImageView logo = (ImageView) v.findViewById(R.id.app_logo);
		this.instructionsText = (TextView) v.findViewById(R.id.login_help_instructions);
		this.emailInput = (EditText) v.findViewById(R.id.login_help_email_input);
		this.submitButton = (Button) v.findViewById(R.id.login_help_submit);

		if (logo != null && authOptions.logoResId != null) {
			logo.setImageResource(authOptions.logoResId);
		}

		// The layout must provide the submit button and the email input, since neither is
		// null-checked.
		submitButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Both interfaces are required, and attaching to any other activity throws here.
		if (activity instanceof AuthOnLoadingListener) {
			this.loadingListener = (AuthOnLoadingListener) activity;
		} else {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoadingListener");
		}
		if (activity instanceof AuthLoginHelpFragmentListener) {
			this.helpListener = (AuthLoginHelpFragmentListener) activity;
		} else {
			throw new IllegalArgumentException(
					"Activity must implemement AuthOnLoginHelpSuccessListener");
		}
	}

	public void onClick(View v) {
		if (!submitted) {
			// An empty address only shows a toast and leaves submitted unchanged.
			String emailAddress = emailInput.getText().toString();

			// Validate the email address
			if (emailAddress.length() == 0) {
				// Input email text missing
				showToast(R.string.auth_no_email_toast);
			} else {
				// Submit the help request
				submitHelpRequest();
			}
		} else {
			// We're done -- notify the listener
			helpListener.onHelpSubmitted();
		}
	}

	/**
	 * Sends the email to the auth server. When it is sent, the screen says so and the next click
	 * tells helpListener.
	 */
	private void submitHelpRequest() {
		final String emailAddress = emailInput.getText().toString();
		new AuthServerCall() {
			@Override
			protected LoginResponse call() throws Exception {
				return authManager.authService.submitHelpRequest(emailAddress);
			}

			@Override
			protected void onSuccess(LoginResponse response) {
				instructionsText.setText(R.string.auth_login_help_email_sent);
				emailInput.setVisibility(View.GONE);
				submitButton.setText(R.string.auth_login_help_done_button_label);
				submitted = true;
			}
		}.execute();
	}

	/**
	 * An interface for Activities that hold this Fragment and wish to be
	 * notified when the help request is done.
	 */
	public interface AuthLoginHelpFragmentListener {
		/**
		 * Called when the user presses the Submit button on this Fragment.
		 */
		public void onHelpSubmitted();
	}
}

/*
 * Shows a signup form with the username and password prefilled from arguments set by newInstance,
 * and validates it on click. Each click shows at most one toast, for the first failing check in a
 * fixed order; only a fully valid form starts an AuthServerCall to signUp. The email comes from
 * the username field when the options use email, otherwise from an optional email field. The
 * optional name field is handled the same way. On success the session is stored on authManager and
 * signupSuccessListener is told.
 */
package com.wellaren.ui.auth;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.Ramez.under.the.snow.ahmed.R;
import com.wellaren.activity.auth.AuthOnLoadingListener;
import com.wellaren.activity.auth.AuthOnLoginSuccessListener;
import com.wellaren.activity.auth.AuthOptions;
import com.wellaren.data.login.LoginResponse;

/**
 * Allows the user to sign up using a username (or email) and password.
 */
public final class AuthSignupFragment extends AuthBaseFragment implements
        View.OnClickListener {

    /**
     * @param options a set of authentication options to customize View and behavior
     * @param username an initial value for the username input
     * @param password an initial value for the password input
     */
    public static AuthSignupFragment newInstance(Bundle options, String username, String password) {
        AuthSignupFragment fragment = new AuthSignupFragment();
        // Copies the options into a new Bundle so the extra username and password keys go into
        // that copy and not into the caller's Bundle.
        Bundle args = new Bundle(options);
        args.putString("com.parse.ui.AuthSignupFragment.USERNAME", username);
        args.putString("com.parse.ui.AuthSignupFragment.PASSWORD", password);
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * Views
     */
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private EditText emailInput;
    private EditText nameInput;
    private Button createAccountButton;

    /*
     * Listeners and callbacks
     */
    private AuthOnLoginSuccessListener signupSuccessListener;

    /*
     * Options
     */
    private AuthOptions authOptions;
    /**
     * Defaults to 6 and is replaced by the options value when one is set.
     */
    private int minPasswordLength;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        authOptions = AuthOptions.fromBundle(args, getActivity());
        minPasswordLength = 6;
        if (authOptions.minPasswordLength != null) {
            minPasswordLength = authOptions.minPasswordLength;
        }
        // Same keys as newInstance writes; they prefill the inputs below.
        String username = args.getString("com.parse.ui.AuthSignupFragment.USERNAME");
        String password = args.getString("com.parse.ui.AuthSignupFragment.PASSWORD");
        View v = inflater.inflate(R.layout.auth_signup_fragment, container, false);
        ImageView logo = (ImageView) v.findViewById(R.id.app_logo);
        usernameInput = (EditText) v.findViewById(R.id.signup_username_input);
        passwordInput = (EditText) v.findViewById(R.id.signup_password_input);
        confirmPasswordInput = (EditText) v.findViewById(R.id.signup_confirm_password_input);
        emailInput = (EditText) v.findViewById(R.id.signup_email_input);
        nameInput = (EditText) v.findViewById(R.id.signup_name_input);
        createAccountButton = (Button) v.findViewById(R.id.create_account);

        usernameInput.setText(username);
        passwordInput.setText(password);

        if (logo != null && authOptions.logoResId != null) {
            logo.setImageResource(authOptions.logoResId);
        }
        
        // In email mode the username field takes the email, so the separate email input is hidden
        // and onClick reads the email from usernameInput.
        if (authOptions.usesEmail()) {
            usernameInput.setHint(R.string.auth_email_input_hint);
            // Class and variation are OR-ed together to form a full email input type.
            usernameInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            if (emailInput != null) emailInput.setVisibility(View.GONE);
        }

        if (authOptions.createAccountText != null) {
            createAccountButton.setText(authOptions.createAccountText);
        }
        createAccountButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof AuthOnLoginSuccessListener) {
            this.signupSuccessListener = (AuthOnLoginSuccessListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoginSuccessListener");
        }
        if (activity instanceof AuthOnLoadingListener) {
            this.loadingListener = (AuthOnLoadingListener) activity;
        } else {
            throw new IllegalArgumentException("Activity must implemement AuthOnLoadingListener");
        }
    }

    public void onClick(View v) {
    	String username = usernameInput.getText().toString();
        String password = passwordInput.getText().toString();
        String passwordAgain = confirmPasswordInput.getText().toString();
        // Stays null when there is neither email mode nor an email field, which skips the email
        // check below.
        String email = null;
        if (authOptions.usesEmail()) {
            email = usernameInput.getText().toString();
        } else if (emailInput != null){
            email = emailInput.getText().toString();
        }
        // A null name means the layout has no name field, so no name is required.
        String name = null;
        if (nameInput != null) {
            name = nameInput.getText().toString();
        } 

        // Validate the sign up data
        if (username.length() == 0) {
            if (authOptions.usesEmail()) {
                showToast(R.string.auth_no_email_toast);
            } else {
            	showToast(R.string.auth_no_username_toast);
            }
            
        } else if (password.length() == 0) {
            showToast(R.string.auth_no_password_toast);
            
        } else if (password.length() < minPasswordLength) {
        	// The plural form and the number in the text both come from minPasswordLength; with
        	// the default 6, a 3-character password gets the "too short" toast showing 6.
        	showToast(getResources().getQuantityString(
                    R.plurals.auth_password_too_short_toast, minPasswordLength, minPasswordLength));
            
        } else if (passwordAgain.length() == 0) {
        	showToast(R.string.auth_reenter_password_toast);
            
        } else if (!password.equals(passwordAgain)) {
            showToast(R.string.auth_mismatch_confirm_password_toast);
            // Selects the mismatched confirmation and focuses it so the user can retype it
            // straight away.
            confirmPasswordInput.selectAll();
            confirmPasswordInput.requestFocus();
            
        } else if (email != null && email.length() == 0) {
            showToast(R.string.auth_no_email_toast);
        } else if (name != null && name.length() == 0) {
            showToast(R.string.auth_no_name_toast);
        } else {
            // Final copies so the anonymous AuthServerCall can capture them.
            final String signupEmail = email;
            final String signupName = name;
            new AuthServerCall() {
                @Override
                protected LoginResponse call() throws Exception {
                    return authManager.authService.signUp(username, password, signupEmail, signupName);
                }

                @Override
                protected void onSuccess(LoginResponse response) {
                    // The session is stored before the listener is notified, so the listener
                    // already sees it on authManager.
                    authManager.session = response.session;
                    signupSuccessListener.onLoginSuccess();
                }
            }.execute();
        }
    }

    
}

/*
 * Runs the whole sign-in flow in one activity. onCreate merges the manifest meta-data and the
 * intent extras into one options Bundle, starts on the login fragment and lays a hidden, centred
 * ProgressBar over the content. The fragments call back through the listener interfaces. The login
 * screen pushes sign-up onto the back stack, and login help returns to a new login screen. Success
 * ends the activity, and loading calls show or hide the spinner. Activity results are forwarded on
 * EventBus.
 */
package com.wellaren.activity.auth;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.wellaren.data.ActivityResultEvent;
import com.wellaren.ui.auth.AuthLoginFragment;
import com.wellaren.ui.auth.AuthLoginHelpFragment;
import com.wellaren.ui.auth.AuthSignupFragment;
import com.wellaren.util.ErrorLogger;

import de.greenrobot.event.EventBus;

/**
 * Hosts the sign-in screens. Their options are the activity's manifest meta-data, with the
 * intent's extras over them. A sign-in or sign-up that goes through finishes it with RESULT_OK.
 */
public class AuthActivity extends AppCompatActivity implements AuthLoginFragment.AuthLoginFragmentListener,
		AuthOnLoginSuccessListener, AuthOnLoadingListener, AuthLoginHelpFragment.AuthLoginHelpFragmentListener {

	/**
	 * Filled once in onCreate and handed to every fragment made later, so all screens read the
	 * same merged options.
	 */
	private final Bundle options = new Bundle();
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			Bundle metaData = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA).metaData;
			if (metaData != null) options.putAll(metaData);
		} catch (PackageManager.NameNotFoundException ex) {
			ErrorLogger.log(ex);
		}
		// Extras go in second, so putAll overwrites any meta-data of the same name. For example,
		// an extra googleLoginEnabled=false wins over a manifest value of true.
		if (getIntent().getExtras() != null) options.putAll(getIntent().getExtras());
		if (savedInstanceState == null) {
			show(AuthLoginFragment.newInstance(options), false);
		}
		// Added to the content frame itself, so fragment replace calls, which swap only fragment
		// views, leave it on top. It is recreated on every onCreate, including recreations.
		progress = new ProgressBar(this);
		progress.setVisibility(View.GONE);
		addContentView(progress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	private void show(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment);
		// Only sign-up is stacked, so Back from it returns to the login screen. The other swaps
		// replace the screen with no way back.
		if (addToBackStack) transaction.addToBackStack(null);
		transaction.commit();
	}

	@Override
	public void onLoginSubmitted(String username, String password) {
		// The username and password form is off: AuthLoginFragment never shows it.
	}

	@Override
	public void onLoginStarted() {
		show(AuthSignupFragment.newInstance(options, null, null), true);
	}

	@Override
	public void onHelpSubmitted() {
		show(AuthLoginFragment.newInstance(options), false);
	}

	@Override
	public void onLoginSuccess() {
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onLoadingStart() {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoadingFinish() {
		progress.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The Google sign-in fragment waits for its resolution's result as an event.
		EventBus.getDefault().post(new ActivityResultEvent(requestCode, resultCode));
	}
}

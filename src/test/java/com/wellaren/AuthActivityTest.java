/*
 * Drives AuthActivity end to end under Robolectric, with a StandInServer started before each test
 * and stopped after it. Clicks go through a helper that then idles the main looper. Server answers
 * are read back as toasts. The tests cover which login buttons show, sign-up navigation, and
 * Google sign-in. The Google cases are success and failure, leaving the screen mid-sign-in, and
 * the resolution flow. The rest cover sign-up checks in order, email mode and login help.
 */
package com.wellaren;

import static com.wellaren.TestSupport.app;
import static com.wellaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Ramez.under.the.snow.ahmed.R;
import com.wellaren.activity.auth.AuthActivity;
import com.wellaren.task.BackgroundTask;
import com.wellaren.ui.auth.AuthLoginFragment;
import com.wellaren.ui.auth.AuthLoginHelpFragment;
import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {

	private StandInServer server;
	private ActivityController<AuthActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		controller.pause().stop().destroy();
		server.stop();
	}

	private AuthActivity start(Intent intent) {
		controller = Robolectric.buildActivity(AuthActivity.class, intent).setup();
		return controller.get();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Idling runs the main-thread work the click posted, such as fragment commits, before the
		// test looks at views. Results of background tasks still need waitUntil.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Waits for the next toast and returns its text. */
	private static String toast() throws InterruptedException {
		// Polls because server-backed toasts arrive later, when BackgroundTask posts its result.
		// The reset makes the next call wait for a new toast instead of returning this one.
		waitUntil(() -> ShadowToast.getLatestToast() != null);
		String text = ShadowToast.getTextOfLatestToast();
		ShadowToast.reset();
		return text;
	}

	@Test
	public void loginScreenShowsTheEnabledButtonsWithTheirLabels() {
		AuthActivity activity = start(new Intent());
		assertEquals(View.GONE, activity.findViewById(R.id.auth_login).getVisibility());
		assertEquals("Log in with Facebook", ((Button) activity.findViewById(R.id.facebook_login)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.twitter_login).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.google_login).getVisibility());
		controller.pause().stop().destroy();

		activity = start(new Intent().putExtra("googleLoginEnabled", false).putExtra("twitterButtonText", "Tweet in"));
		assertEquals("Tweet in", ((Button) activity.findViewById(R.id.twitter_login)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.google_login).getVisibility());
	}

	@Test
	public void facebookAndTwitterLeadToTheSignupScreen() {
		AuthActivity activity = start(new Intent());
		click(activity, R.id.facebook_login);
		assertNotNull(activity.findViewById(R.id.create_account));
		// Popping the back stack returns to the login screen, which shows that sign-up was pushed
		// onto the back stack.
		activity.getSupportFragmentManager().popBackStackImmediate();
		click(activity, R.id.twitter_login);
		assertNotNull(activity.findViewById(R.id.create_account));
	}

	@Test
	public void googleSignInStoresTheSessionOrSaysFailed() throws Exception {
		shadowOf(AccountManager.get(app())).addAccount(new Account("dana@example.com", "com.google"));
		AuthActivity activity = start(new Intent());
		click(activity, R.id.google_login);
		assertEquals("SUCCESS", toast());
		assertNotNull(app().authManager.session);
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();

		// With the server stopped, the same sign-in fails: the toast reads "failed", no session is
		// stored and the activity stays open.
		server.stop();
		// Cleared by hand because the application object and its AuthManager outlive the first
		// activity.
		app().authManager.session = null;
		activity = start(new Intent());
		click(activity, R.id.google_login);
		assertEquals("failed", toast());
		assertNull(app().authManager.session);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void leavingTheLoginScreenDuringGoogleSignInDisconnectsWithoutACrash() throws Exception {
		shadowOf(AccountManager.get(app())).addAccount(new Account("dana@example.com", "com.google"));
		AuthActivity activity = start(new Intent());
		Fragment login = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		activity.findViewById(R.id.google_login).performClick();
		// commitNow removes the login fragment at once, while its Google sign-in is still in
		// progress.
		activity.getSupportFragmentManager().beginTransaction().remove(login).commitNow();
		Field client = AuthLoginFragment.class.getDeclaredField("googleApiClient");
		client.setAccessible(true);
		assertFalse(((GoogleApiClient) client.get(login)).isConnected());

		// The sign-in ends after the screen is gone: a task queued behind it tells when.
		boolean[] done = {false};
		new BackgroundTask() {
			@Override
			protected Object doInBackground() {
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				done[0] = true;
			}
		}.execute();
		// The single worker runs tasks in order, and their results post to the main looper in the
		// same order. So done turning true means the sign-in's callback already ran against the
		// removed fragment.
		waitUntil(() -> done[0]);
	}

	@Test
	public void withoutAnAccountTheResolutionRunsAndItsResultReconnects() throws Exception {
		AuthActivity activity = start(new Intent());
		click(activity, R.id.google_login);
		// With no account on the device, the Google client starts a resolution as an intent sender
		// with request code 0.
		assertEquals(0, shadowOf(activity).getLastIntentSenderRequest().requestCode);

		shadowOf(AccountManager.get(app())).addAccount(new Account("dana@example.com", "com.google"));
		// The result goes through AuthActivity.onActivityResult, which posts an
		// ActivityResultEvent. The sign-in then resumes and, now finding an account, succeeds.
		shadowOf(activity).callOnActivityResult(0, Activity.RESULT_OK, null);
		assertEquals("SUCCESS", toast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void signupChecksEachFieldInTurnThenCreatesTheAccount() throws Exception {
		// With minPasswordLength 5, a three-character password fails and a five-character one
		// passes.
		AuthActivity activity = start(new Intent().putExtra("minPasswordLength", 5));
		click(activity, R.id.facebook_login);
		// Each row holds the five field values and the toast expected after pressing create. Rows
		// add one valid field at a time, so each toast names the first check still failing. The
		// last row passes every check but is refused by the server.
		String[][] steps = {
				{"", "", "", "", "", "Please enter a username"},
				{"erin", "", "", "", "", "Please enter a password"},
				{"erin", "abc", "", "", "", "The password must be at least 5 characters"},
				{"erin", "abcde", "", "", "", "Please enter the password again"},
				{"erin", "abcde", "abcdf", "", "", "The passwords do not match"},
				{"erin", "abcde", "abcde", "", "", "Please enter an email"},
				{"erin", "abcde", "abcde", "erin@example.com", "", "Please enter your name"},
				{"carol", "abcde", "abcde", "carol@example.com", "Carol", "The username carol is taken"},
		};
		int[] fields = {R.id.signup_username_input, R.id.signup_password_input, R.id.signup_confirm_password_input, R.id.signup_email_input, R.id.signup_name_input};
		for (String[] step : steps) {
			for (int i = 0; i < fields.length; i++) type(activity, fields[i], step[i]);
			click(activity, R.id.create_account);
			assertEquals(step[5], toast());
		}
		// Only the username changes from the last row, so the other fields keep their valid values
		// and the server creates the account.
		type(activity, R.id.signup_username_input, "erin");
		click(activity, R.id.create_account);
		// Creating the account finishes the activity from a background result, hence the wait
		// before checking RESULT_OK and the stored session.
		waitUntil(activity::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertNotNull(app().authManager.session);
	}

	@Test
	public void signupInEmailModeTakesTheEmailAsUsername() throws Exception {
		AuthActivity activity = start(new Intent().putExtra("usesEmail", true));
		click(activity, R.id.twitter_login);
		// In email mode the separate email field is hidden. An empty form then fails first on the
		// email check rather than the username.
		assertEquals(View.GONE, activity.findViewById(R.id.signup_email_input).getVisibility());
		click(activity, R.id.create_account);
		assertEquals("Please enter an email", toast());
	}

	@Test
	public void loginHelpSendsTheRequestThenReturnsToTheLoginScreen() throws Exception {
		AuthActivity activity = start(new Intent());
		activity.getSupportFragmentManager().beginTransaction()
				.replace(android.R.id.content, AuthLoginHelpFragment.newInstance(new Bundle())).commitNow();
		click(activity, R.id.login_help_submit);
		assertEquals("Please enter an email", toast());
		type(activity, R.id.login_help_email_input, "nobody@example.com");
		click(activity, R.id.login_help_submit);
		// An email the server doesn't know is refused with its message as a toast, and the screen
		// stays for another try.
		assertEquals("No account uses nobody@example.com", toast());

		type(activity, R.id.login_help_email_input, "dave@example.com");
		click(activity, R.id.login_help_submit);
		// A known email switches the screen to its done state: the email field hides, the
		// instructions change and the submit button becomes the way back.
		waitUntil(() -> activity.findViewById(R.id.login_help_email_input).getVisibility() == View.GONE);
		assertEquals("We sent the help to your email address.", ((TextView) activity.findViewById(R.id.login_help_instructions)).getText().toString());
		assertEquals("Back to log in", ((Button) activity.findViewById(R.id.login_help_submit)).getText().toString());
		click(activity, R.id.login_help_submit);
		// The second press goes through onHelpSubmitted, which replaces the help screen with a new
		// login fragment.
		assertNotNull(activity.findViewById(R.id.google_login));
	}
}

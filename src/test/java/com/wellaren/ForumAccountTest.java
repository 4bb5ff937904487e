/*
 * Drives MainActivity on a forum module under Robolectric against a local StandInServer, checking
 * the account and forum cards, the options menu and the screens that rows open. Each test calls
 * start, which destroys any earlier activity and sets the configured module id and the saved user
 * name and password. It then builds MainActivity and waits until the account card shows. The
 * helpers title, row, rows and tap read a card by its header and row labels, and capture the
 * Intent that a row click launches. The server starts before each test and stops after it, once
 * the activity is destroyed.
 */
package com.wellaren;

import static com.wellaren.TestSupport.app;
import static com.wellaren.TestSupport.row;
import static com.wellaren.TestSupport.rows;
import static com.wellaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.Ramez.under.the.snow.ahmed.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.data.forum.ForumAccountState;
import com.wellaren.forum.account.ForumAccountFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest {

	/**
	 * Local server that the app talks to; TestSupport.startServer writes its port into the config.
	 */
	private StandInServer server;
	/**
	 * Controller of the activity under test; null until start runs, and tearDown destroys it only
	 * when it is set.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		// The activity is paused, stopped and destroyed before the server stops.
		if (controller != null) controller.pause().stop().destroy();
		server.stop();
	}

	/** Starts the app on the forum module, signed in with the saved credentials if given. */
	private MainActivity start(long moduleId, String userName, String password) throws Exception {
		// A test may call start several times, so the earlier activity is torn down and only one
		// MainActivity stays live.
		if (controller != null) controller.pause().stop().destroy();
		// The module id, user name and password are all set before buildActivity, so the new
		// activity starts with them; passing null for both gives the guest rows in these tests.
		app().configManager.config.ForumModuleId = moduleId;
		ForumAccountState account = app().forumDataStore.getAccount(moduleId);
		app().credentialStore.setUserName(account, userName);
		app().credentialStore.setPassword(account, password);
		// setup() takes the activity through create, start and resume, so the fragment and options
		// menu exist when it returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// Loading is asynchronous, so waitUntil pumps the main looper; the null check comes first
		// because the card may not be inflated yet.
		waitUntil(() -> activity.findViewById(R.id.card_account) != null && activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
		return activity;
	}

	/**
	 * Reads the header title text inside the card with the given id.
	 */
	private static String title(Activity activity, int cardId) {
		return ((TextView) activity.findViewById(cardId).findViewById(R.id.card_header_title)).getText().toString();
	}

	/**
	 * Clicks the account-card row with the label and returns the next Intent that the application
	 * recorded as started, or null when none was recorded.
	 */
	private static Intent tap(Activity activity, String label) {
		row(activity, R.id.card_account, label).performClick();
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	@Test
	public void startShowsTheConfiguredForumToAGuest() throws Exception {
		// For a guest, module 1 shows Sign in and Sign up, while module 2 shows only Sign in and
		// adds People to the forum card.
		MainActivity activity = start(1, null, null);
		assertEquals("Account", title(activity, R.id.card_account));
		assertEquals(Arrays.asList("Sign in", "Sign up"), rows(activity, R.id.card_account));
		assertEquals(Arrays.asList("Statistics"), rows(activity, R.id.card_forum));

		activity = start(2, null, null);
		assertEquals(Arrays.asList("Sign in"), rows(activity, R.id.card_account));
		assertEquals(Arrays.asList("People", "Statistics"), rows(activity, R.id.card_forum));
	}

	@Test
	public void savedCredentialsSignInAndTheRowsFollowTheForum() throws Exception {
		// A wrong password leaves the guest rows; the right one puts the user name in the header
		// and shows the member rows.
		MainActivity activity = start(1, "alice", "wrong");
		assertEquals(Arrays.asList("Sign in", "Sign up"), rows(activity, R.id.card_account));

		activity = start(1, "alice", "snow123");
		assertEquals("alice", title(activity, R.id.card_account));
		assertEquals(Arrays.asList("Messages", "Conversations", "Profile", "Sign out"), rows(activity, R.id.card_account));
		assertEquals(Arrays.asList("People", "Statistics"), rows(activity, R.id.card_forum));

		// Module 3, signed in as carol, lacks Messages and People, so the rows follow the module
		// as well as the user.
		activity = start(3, "carol", "frost");
		assertEquals(Arrays.asList("Conversations", "Profile", "Sign out"), rows(activity, R.id.card_account));
		assertEquals(Arrays.asList("Statistics"), rows(activity, R.id.card_forum));
	}

	@Test
	public void rowTapsOpenTheirScreens() throws Exception {
		MainActivity activity = start(1, null, null);
		row(activity, R.id.card_account, "Sign in").performClick();
		// Sign in is started for a result with request code 3, so it is read through the
		// activity's shadow, not the application's.
		assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		row(activity, R.id.card_account, "Sign up").performClick();
		Intent signUp = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(ForumSignUpActivity.class.getName(), signUp.getComponent().getClassName());
		row(activity, R.id.card_forum, "Statistics").performClick();
		Intent statistics = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
		// The module id travels as a long extra; 0 is only the default that is read back when the
		// extra is missing.
		assertEquals(1, statistics.getLongExtra("ARG_MODULE_ID", 0));

		activity = start(1, "alice", "snow123");
		assertEquals(ForumMessageActivity.class.getName(), tap(activity, "Messages").getComponent().getClassName());
		Intent profile = tap(activity, "Profile");
		assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(1, profile.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
		// The user id is a string extra, here "7".
		assertEquals("7", profile.getStringExtra("ARG_USER_ID"));
	}

	@Test
	public void signOutAsksAndOnYesShowsTheGuestRows() throws Exception {
		MainActivity activity = start(1, "alice", "snow123");
		// The account is fetched before sign out, so the same object is checked after each dialog
		// answer.
		ForumAccountState account = app().forumDataStore.getAccount(1);
		tap(activity, "Sign out");
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// The negative button leaves the user name and the saved password in place.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("alice", account.user.userName);
		assertEquals("snow123", app().credentialStore.getPassword(account));

		tap(activity, "Sign out");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button signs out asynchronously, hence the wait for the guest rows before
		// the checks.
		waitUntil(() -> rows(activity, R.id.card_account).equals(Arrays.asList("Sign in", "Sign up")));
		assertNull(app().credentialStore.getUserName(account));
		assertNull(app().credentialStore.getPassword(account));
		// After sign out, the statistics of module 1 report 0 online.
		assertEquals(Long.valueOf(0), app().forumDataStore.getStatistics(1).data.totalOnline);
	}

	@Test
	public void searchShowsWhereAllowedAndOpensTheSearchScreen() throws Exception {
		MainActivity activity = start(1, null, null);
		Menu menu = shadowOf(activity).getOptionsMenu();
		assertTrue(menu.findItem(R.id.menu_search).isVisible());
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setQuery("snowshoes", true);
		Intent search = shadowOf(activity.getApplication()).getNextStartedActivity();
		assertEquals(ForumSearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals(1, search.getLongExtra("ARG_MODULE_ID", 0));
		assertEquals("snowshoes", search.getStringExtra("ARG_SEARCH_QUERY"));

		activity = start(2, null, null);
		// Module 2 hides search for a guest, while module 3, signed in as carol, shows it.
		assertFalse(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
		activity = start(3, "carol", "frost");
		assertTrue(shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).isVisible());
	}

	@Test
	public void refreshIsIgnoredDuringALoadButResultCode111Reloads() throws Exception {
		MainActivity activity = start(1, null, null);
		// The fragment sits in android.R.id.content; its private loadTask field is read by
		// reflection, so renaming that field breaks this test.
		ForumAccountFragment fragment = (ForumAccountFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
		Field loadTask = ForumAccountFragment.class.getDeclaredField("loadTask");
		loadTask.setAccessible(true);
		Object finished = loadTask.get(fragment);
		// A refresh after the first load has ended replaces the task with a new object.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		Object running = loadTask.get(fragment);
		assertNotSame(finished, running);
		// A second refresh while that task is held leaves the same object, so the refresh is
		// ignored.
		shadowOf(activity).clickMenuItem(R.id.menu_refresh);
		assertSame(running, loadTask.get(fragment));
		// Request code 111, the first argument, starts a new load even though the result is
		// RESULT_CANCELED with no Intent.
		fragment.onActivityResult(111, Activity.RESULT_CANCELED, null);
		assertNotSame(running, loadTask.get(fragment));
	}

	@Test
	public void themeAndActionBarColourPickLayoutsAndIcons() throws Exception {
		MainActivity activity = start(1, null, null);
		// With the default config, the title uses the light theme colour and the refresh icon is
		// white.
		assertEquals(activity.getResources().getColor(R.color.theme_light_title), ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
		assertEquals(Color.WHITE, iconColor(shadowOf(activity).getOptionsMenu()));

		// The new colours take effect only in a newly built activity, hence the second start.
		app().configManager.config.PrimaryBgColor = "DARK";
		app().configManager.config.ActionBarBgColor = "#FFEB3B";
		activity = start(1, null, null);
		View screen = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).getView();
		assertEquals(activity.getResources().getColor(R.color.theme_dark_background), ((ColorDrawable) screen.getBackground()).getColor());
		assertEquals(activity.getResources().getColor(R.color.theme_dark_title), ((TextView) activity.findViewById(R.id.card_header_title)).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.theme_dark_text), ((TextView) activity.findViewById(R.id.row_label)).getCurrentTextColor());
		// With that action bar colour, the refresh icon turns black.
		assertEquals(Color.BLACK, iconColor(shadowOf(activity).getOptionsMenu()));
	}

	/**
	 * Samples pixel (12, 12) of the refresh icon; the icon must be a BitmapDrawable of at least 13
	 * by 13 pixels, or the cast or getPixel throws.
	 */
	private static int iconColor(Menu menu) {
		return ((BitmapDrawable) menu.findItem(R.id.menu_refresh).getIcon()).getBitmap().getPixel(12, 12);
	}
}

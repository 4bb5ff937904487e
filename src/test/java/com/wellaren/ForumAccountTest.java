package com.wellaren;

import static com.wellaren.TestSupport.app;
import static com.wellaren.TestSupport.rows;
import static com.wellaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.Ramez.under.the.snow.ahmed.R;
import com.wellaren.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForumAccountTest {

	private StandInServer server;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		if (controller != null) controller.pause().stop().destroy();
		server.stop();
	}

	private MainActivity start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		waitUntil(() -> activity.findViewById(R.id.card_account) != null && activity.findViewById(R.id.card_account).getVisibility() == View.VISIBLE);
		return activity;
	}

	@Test
	public void startShowsTheConfiguredForumToAGuest() throws Exception {
		MainActivity activity = start();
		assertEquals(Arrays.asList("Sign in", "Sign up"), rows(activity, R.id.card_account));
		assertEquals(Arrays.asList("Statistics"), rows(activity, R.id.card_forum));
	}
}

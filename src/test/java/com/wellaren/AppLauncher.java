/*
 * Starts a StandInServer on the port of the configured ServerUrl. It then builds either
 * MainActivity or AuthActivity under Robolectric. Finally it prints every visible, non-empty text
 * in the view tree.
 */
package com.wellaren;

import static com.wellaren.TestSupport.waitUntil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Ramez.under.the.snow.ahmed.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.auth.AuthActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import standin.StandInServer;

/**
 * The README's start: runs the stand-in server on the settings' port, launches the app under
 * Robolectric and prints what the screen shows. -Dscreen=auth starts the sign-in screens.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(URI.create(TestSupport.app().configManager.config.ServerUrl).getPort());
		try {
			Activity activity;
			if ("auth".equals(System.getProperty("screen"))) {
				activity = Robolectric.buildActivity(AuthActivity.class).setup().get();
			} else {
				Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
				// The forum card's visibility is polled rather than read once, because it can turn
				// visible after setup returns.
				waitUntil(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
				activity = main;
			}
			print(activity.getWindow().getDecorView());
		} finally {
			server.stop();
		}
	}

	private static void print(View view) {
		// A hidden view skips its whole subtree. Visible texts print depth-first in child order,
		// each prefixed with a bar.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("| " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
		}
	}
}

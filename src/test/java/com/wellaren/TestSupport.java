/*
 * Shared helpers for the Robolectric tests. app gives the ApplicationContext whose config the
 * tests edit, and startServer starts a StandInServer and writes its URL into that config.
 * waitUntil pumps the main looper, and rows and row read a card's children by their row_label
 * view.
 */
package com.wellaren;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Ramez.under.the.snow.ahmed.R;
import com.wellaren.context.ApplicationContext;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/** Starts the stand-in server for a test and waits for the app's background work. */
public final class TestSupport {

	public static ApplicationContext app() {
		return (ApplicationContext) RuntimeEnvironment.getApplication();
	}

	/** Starts the stand-in server on a free port and points the app's settings at it. */
	public static StandInServer startServer() throws Exception {
		// Port 0 asks for a free port; the port actually bound is read back through port() to
		// build the URL.
		StandInServer server = StandInServer.start(0);
		app().configManager.config.ServerUrl = "http://127.0.0.1:" + server.port();
		return server;
	}

	/** Runs the main thread's work until the condition holds. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		// Tries up to 500 times with 10 ms sleeps, about 5 seconds plus idling time, and then
		// fails the test.
		for (int i = 0; i < 500; i++) {
			// idle runs the tasks queued on the main looper before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The labels of a card's rows, in order. */
	public static List<String> rows(Activity activity, int cardId) {
		ViewGroup card = activity.findViewById(cardId);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < card.getChildCount(); i++) {
			TextView label = card.getChildAt(i).findViewById(R.id.row_label);
			// Children without a row_label view are skipped.
			if (label != null) labels.add(label.getText().toString());
		}
		return labels;
	}

	/** The row of a card with the label. */
	public static View row(Activity activity, int cardId, String label) {
		ViewGroup card = activity.findViewById(cardId);
		for (int i = 0; i < card.getChildCount(); i++) {
			TextView text = card.getChildAt(i).findViewById(R.id.row_label);
			if (text != null && text.getText().toString().equals(label)) return card.getChildAt(i);
		}
		// Fails the test when no row has the label.
		throw new AssertionError("no row " + label);
	}
}

/*
 * Checks ForumStatisticsActivity against the StandInServer: the labels and formatted values of its
 * statistics card, the cutting of long values, and the empty view when there are no counts, a
 * refusal, or no server. open builds the activity from an Intent that carries ARG_MODULE_ID and
 * pumps the main looper until either the card or the empty view shows. values then reads each
 * row's value text in label order.
 */
package com.wellaren;

import static com.wellaren.TestSupport.app;
import static com.wellaren.TestSupport.row;
import static com.wellaren.TestSupport.rows;
import static com.wellaren.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.Ramez.under.the.snow.ahmed.R;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ForumStatisticsTest {

	private StandInServer server;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Opens the statistics of the module and waits until the card or the empty view shows. */
	private static ForumStatisticsActivity open(long moduleId) throws Exception {
		// The module id goes in as a long extra, the type that MainActivity's Statistics row
		// sends.
		return open(new Intent(app(), ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", moduleId));
	}

	private static ForumStatisticsActivity open(Intent intent) throws Exception {
		ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
		// Either view counts as finished, so one wait serves both success and failure.
		waitUntil(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE
				|| activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
		return activity;
	}

	private static List<String> values(ForumStatisticsActivity activity) {
		List<String> values = new ArrayList<>();
		for (String label : rows(activity, R.id.card_statistics_stats)) {
			// Each row is looked up again by its label, so two rows with one label would both give
			// the first row's value.
			values.add(((TextView) row(activity, R.id.card_statistics_stats, label).findViewById(R.id.row_value)).getText().toString());
		}
		return values;
	}

	@Test
	public void statisticsRowOpensTheCountsInOrder() throws Exception {
		// Goes through MainActivity's Statistics row, so the activity opens from the Intent that
		// the row really builds.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitUntil(() -> main.findViewById(R.id.card_forum).getVisibility() == View.VISIBLE);
		row(main, R.id.card_forum, "Statistics").performClick();
		ForumStatisticsActivity activity = open(shadowOf(main.getApplication()).getNextStartedActivity());
		assertEquals(Arrays.asList("Threads", "Posts", "Members", "Active members", "Online"), rows(activity, R.id.card_statistics_stats));
		// Values are grouped with commas, for example 1,520.
		assertEquals(Arrays.asList("1,520", "48,213", "2", "1", "0"), values(activity));
	}

	@Test
	public void longValuesAreCutAndATapToastsTheWholeValue() throws Exception {
		ForumStatisticsActivity activity = open(2);
		// The full 22-character value shows as its first 19 characters plus "...", while the
		// 11-character first value shows whole; tapping the row toasts the full text.
		assertEquals(Arrays.asList("987,654,321", "12,345,678,901,234,..."), values(activity));
		row(activity, R.id.card_statistics_stats, "Posts").performClick();
		assertEquals("12,345,678,901,234,567", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noCountsARefusalOrADownServerShowTheEmptyView() throws Exception {
		// Module 4 hides the card without a toast; module 3, for a guest, shows the empty view and
		// a toast that names the forum.
		ForumStatisticsActivity activity = open(4);
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertNull(ShadowToast.getLatestToast());

		activity = open(3);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.empty).getVisibility());
		assertEquals("Sign in to see the statistics of Staff Room", ShadowToast.getTextOfLatestToast());

		// With the server stopped, module 1 also hides the card; reset clears the earlier toast,
		// so assertNull checks only this run.
		server.stop();
		ShadowToast.reset();
		activity = open(1);
		assertEquals(View.GONE, activity.findViewById(R.id.card_statistics_stats).getVisibility());
		assertNull(ShadowToast.getLatestToast());
	}
}

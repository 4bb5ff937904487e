/*
 * Hosts a StatisticsFragment under the tinted action bar. It passes the intent's extras straight
 * through as the fragment's arguments, so the caller's ARG_MODULE_ID reaches it unchanged. On
 * recreation the restored fragment is kept.
 */
package com.wellaren.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.activity.MainActivity;
import com.wellaren.forum.account.StatisticsFragment;

/**
 * Shows the statistics of the forum module in the intent's ARG_MODULE_ID.
 */
public class ForumStatisticsActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MainActivity.colorActionBar(this);
		if (savedInstanceState == null) {
			StatisticsFragment fragment = new StatisticsFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
		}
	}
}

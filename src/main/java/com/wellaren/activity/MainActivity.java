/*
 * Opens the app on the forum account screen. onCreate first tints the action bar from the
 * settings. On a fresh start only, it places a ForumAccountFragment for the configured
 * ForumModuleId into the content area. Other activities reuse colorActionBar, and refresh can be
 * called at any time to swap in a new fragment.
 */
package com.wellaren.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.wellaren.context.ApplicationContext;
import com.wellaren.forum.account.ForumAccountFragment;
import com.wellaren.util.ErrorLogger;

/**
 * The launcher: the forum account screen of the forum module named in the settings.
 */
public class MainActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		colorActionBar(this);
		// After a recreation the fragment manager restores the earlier fragment itself, so only a
		// first start needs one placed here.
		if (savedInstanceState == null) {
			refresh();
		}
	}

	/** Shows the account screen anew, so that it loads the account's current state. */
	public void refresh() {
		Bundle args = new Bundle();
		args.putLong("ARG_MODULE_ID", ((ApplicationContext) getApplicationContext()).configManager.config.ForumModuleId);
		ForumAccountFragment fragment = new ForumAccountFragment();
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
	}

	/** Gives the activity's action bar the ActionBarBgColor of the settings. */
	public static void colorActionBar(AppCompatActivity activity) {
		// Any failure is logged and leaves the default bar in place, such as a colour string that
		// Color.parseColor rejects or an activity whose getSupportActionBar returns null.
		try {
			String color = ((ApplicationContext) activity.getApplicationContext()).configManager.config.ActionBarBgColor;
			activity.getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(color)));
		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}
}

/*
 * Loads the properties asset once, in the constructor. It copies four keys into the public config
 * object that the rest of the app reads.
 */
package com.wellaren.context;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the app's settings from assets/settings.properties.
 */
public final class ConfigManager {

	public final AppConfig config = new AppConfig();

	public ConfigManager(Context context) {
		Properties settings = new Properties();
		try (InputStream in = context.getAssets().open("settings.properties")) {
			settings.load(in);
		} catch (IOException ex) {
			// The app can't run without its settings, so the checked IOException becomes an
			// unchecked exception.
			throw new IllegalStateException("The app's settings can't be read", ex);
		}
		config.PrimaryBgColor = settings.getProperty("PrimaryBgColor");
		config.ActionBarBgColor = settings.getProperty("ActionBarBgColor");
		config.ServerUrl = settings.getProperty("ServerUrl");
		// A missing or non-numeric ForumModuleId makes Long.parseLong throw NumberFormatException.
		// The string keys simply stay null when absent.
		config.ForumModuleId = Long.parseLong(settings.getProperty("ForumModuleId"));
	}

	public static final class AppConfig {
		/** "DARK" for the dark layouts, anything else for the light ones. */
		public String PrimaryBgColor;
		/** The action bar colour, #RRGGBB. */
		public String ActionBarBgColor;
		/** The forum and auth server. */
		public String ServerUrl;
		/** The forum module that the account screen shows. */
		public long ForumModuleId;
	}
}

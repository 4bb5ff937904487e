/*
 * Builds the app-wide objects once at process start, in dependency order. ConfigManager comes
 * first because AuthManager and ForumDataStore read ServerUrl from it. The credential store and
 * the Fresco pipeline follow. Screens reach these objects by casting getApplicationContext() to
 * this class.
 */
package com.wellaren.context;

import android.app.Application;

import com.wellaren.data.CredentialStore;
import com.wellaren.data.forum.ForumDataStore;
import com.wellaren.data.login.AuthManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

/**
 * The application: reads the settings at start and holds what every screen shares.
 */
public final class ApplicationContext extends Application {

	public ConfigManager configManager;
	public AuthManager authManager;
	public ForumDataStore forumDataStore;
	public CredentialStore credentialStore;

	@Override
	public void onCreate() {
		super.onCreate();
		// Throws IllegalStateException when the settings asset can't be read, which stops the app
		// at start.
		configManager = new ConfigManager(this);
		authManager = new AuthManager(configManager);
		forumDataStore = new ForumDataStore(configManager);
		credentialStore = new CredentialStore(this);
		// Java-heap buffers and the Java transcoder: the images decode without Fresco's native libraries.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).build());
	}
}

/*
 * Wraps the server's forum endpoints. Every request goes through call, which posts form fields to
 * ServerUrl plus "/forum/" plus the action name. Account objects are cached per module, while a
 * single session string is shared. Switching getAccount to another module drops that session, so
 * login has to follow it. A screen's order of calls is getAccount, then login, then
 * loadUserStatus; loadForumConfig and getStatistics are independent reads.
 */
package com.wellaren.data.forum;

import com.wellaren.context.ConfigManager;
import com.wellaren.util.ErrorLogger;
import com.wellaren.web.HttpJson;
import com.wellaren.web.forum.ForumResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The forum server's data for the screens. It works on one forum at a time, the module last
 * asked for with getAccount, and holds the session of the user signed in to it.
 */
public final class ForumDataStore {

	/** Forum and topic pages kept by the browsing screens; dropped on sign-out. */
	public Object forumCache;
	public Object topicCache;

	private final ConfigManager configManager;
	private final Map<Long, ForumAccountState> accounts = new HashMap<Long, ForumAccountState>();
	private long moduleId;
	/**
	 * Volatile, so a write from one thread is seen by reads on other threads without taking the
	 * store's lock.
	 */
	private volatile String session;

	public ForumDataStore(ConfigManager configManager) {
		this.configManager = configManager;
	}

	/**
	 * Synchronized, so the module switch and the map lookup happen together. Example: after
	 * getAccount(3), a call to getAccount(5) clears the session. A repeated getAccount(5) keeps
	 * the session and returns the same object.
	 */
	public synchronized ForumAccountState getAccount(long moduleId) {
		if (this.moduleId != moduleId) {
			this.moduleId = moduleId;
			session = null;
		}
		ForumAccountState account = accounts.get(moduleId);
		if (account == null) {
			account = new ForumAccountState(moduleId);
			accounts.put(moduleId, account);
		}
		return account;
	}

	public void loadForumConfig(long moduleId) throws IOException, JSONException {
		JSONObject answer = call("config", "module", String.valueOf(moduleId));
		// A refused config request surfaces as an IOException carrying the server's message, so
		// callers handle it like a network failure.
		if (!answer.optBoolean("success")) {
			throw new IOException(answer.optString("message"));
		}
		ForumAccountState.Config config = new ForumAccountState.Config();
		config.allowPeopleList = answer.optString("allowPeopleList", null);
		config.allowRegistration = answer.optString("allowRegistration", null);
		config.guestSearch = answer.optString("guestSearch", null);
		config.messages = answer.optString("messages", null);
		config.conversations = answer.optString("conversations", null);
		config.restricted = answer.optString("restricted", null);
		getAccount(moduleId).config = config;
	}

	public boolean isLoggedIn() {
		return session != null;
	}

	/** Signs in to the current forum; null credentials sign nobody in. */
	public boolean login(String username, String password) throws IOException, JSONException {
		if (username == null || password == null) {
			return false;
		}
		JSONObject answer = call("login", "module", String.valueOf(moduleId), "username", username, "password", password);
		// If a successful answer lacks "session", getString throws JSONException. A refusal sets
		// the session to null and returns false.
		session = answer.optBoolean("success") ? answer.getString("session") : null;
		return session != null;
	}

	/** Sets the account's user from the server when a session is open; an ended session is dropped. */
	public void loadUserStatus(long moduleId) throws IOException, JSONException {
		if (session == null) {
			return;
		}
		JSONObject answer = call("status", "session", session);
		// A refused status means the server no longer knows the session, so it is forgotten; the
		// account's user is left as it was.
		if (!answer.optBoolean("success")) {
			session = null;
			return;
		}
		ForumAccountState.User user = new ForumAccountState.User();
		user.userName = answer.getString("userName");
		user.userId = answer.getString("userId");
		user.avatarUrl = answer.optString("avatarUrl", null);
		getAccount(moduleId).user = user;
	}

	/** Ends the session on the server; returns whether the server ended one. */
	public boolean signOut(long moduleId) {
		// The session is cleared before the request, so the store reads as signed out even if the
		// logout call fails or throws.
		String ended = session;
		session = null;
		if (ended == null) {
			return false;
		}
		try {
			return call("logout", "session", ended).optBoolean("success");
		} catch (Exception ex) {
			ErrorLogger.log(ex);
			return false;
		}
	}

	public ForumResult<ForumStatistics> getStatistics(long moduleId) throws IOException, JSONException {
		// With no session, HttpJson.post leaves that field out, so the request goes without one.
		JSONObject answer = call("statistics", "module", String.valueOf(moduleId), "session", session);
		ForumResult<ForumStatistics> result = new ForumResult<ForumStatistics>();
		result.success = answer.optBoolean("success");
		result.message = answer.optString("message", null);
		JSONObject counts = answer.optJSONObject("data");
		if (counts != null) {
			ForumStatistics statistics = new ForumStatistics();
			statistics.totalThreads = count(counts, "totalThreads");
			statistics.totalPosts = count(counts, "totalPosts");
			statistics.totalMembers = count(counts, "totalMembers");
			statistics.activeMembers = count(counts, "activeMembers");
			statistics.totalOnline = count(counts, "totalOnline");
			statistics.guestOnline = count(counts, "guestOnline");
			result.data = statistics;
		}
		return result;
	}

	private static Long count(JSONObject counts, String name) throws JSONException {
		// An absent count stays null instead of 0. A present value that isn't a number makes
		// getLong throw.
		return counts.has(name) ? counts.getLong(name) : null;
	}

	private JSONObject call(String action, String... fields) throws IOException, JSONException {
		return HttpJson.post(configManager.config.ServerUrl + "/forum/" + action, fields);
	}
}

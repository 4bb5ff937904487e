/*
 * Holds one module's state as ForumDataStore fills it: config comes from loadForumConfig and user
 * from loadUserStatus. The query methods read these fields and treat a missing config as every
 * switch off.
 */
package com.wellaren.data.forum;

/**
 * One forum module's account: the forum's config and the signed-in user, as the server reported them.
 */
public final class ForumAccountState {

	/**
	 * Fixed at construction; it serves as the store's map key and as the suffix of the credential
	 * keys.
	 */
	public final long moduleId;
	public Config config;
	public User user;

	public ForumAccountState(long moduleId) {
		this.moduleId = moduleId;
	}

	public boolean isSignedIn() {
		return user != null;
	}

	public boolean isGuestSearchEnabled() {
		// Only the exact string "1" counts as on; "true", "yes" or null all read as off.
		return config != null && "1".equals(config.guestSearch);
	}

	public boolean supportsMessages() {
		return config != null && "1".equals(config.messages);
	}

	public boolean supportsConversations() {
		return config != null && "1".equals(config.conversations);
	}

	public boolean isRestricted() {
		return config != null && "1".equals(config.restricted);
	}

	/** The forum's switches: "1" means on. */
	public static final class Config {
		public String allowPeopleList;
		public String allowRegistration;
		public String guestSearch;
		public String messages;
		public String conversations;
		public String restricted;
	}

	public static final class User {
		public String userName;
		public String userId;
		public String avatarUrl;
	}
}

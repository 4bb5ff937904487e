/*
 * A plain holder filled by ForumDataStore.getStatistics, one boxed Long per count.
 */
package com.wellaren.data.forum;

/**
 * A forum's counts; null where the forum does not report one.
 */
public final class ForumStatistics {
	public Long totalThreads;
	public Long totalPosts;
	public Long totalMembers;
	public Long activeMembers;
	public Long totalOnline;
	public Long guestOnline;
}

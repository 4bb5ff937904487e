/*
 * A generic server answer: a success flag, the server's message and an optional payload.
 */
package com.wellaren.web.forum;

public final class ForumResult<T> {
	public boolean success;
	public String message;
	public T data;
}

/*
 * Carries only the request and result codes, not the result Intent, from the activity to EventBus
 * subscribers.
 */
package com.wellaren.data;

/**
 * An activity result, posted through EventBus to the fragments that wait for it.
 */
public final class ActivityResultEvent {
	public final int requestCode;
	public final int resultCode;

	public ActivityResultEvent(int requestCode, int resultCode) {
		this.requestCode = requestCode;
		this.resultCode = resultCode;
	}
}

/*
 * Stand-in for the app's event bus library, which no registry serves: it hands each call on to
 * de.greenrobot EventBus 2.4.0, which calls onEventMainThread(event) of registered objects on the
 * main thread.
 */
package lib.event.bus;

import de.greenrobot.event.EventBus;

public final class EventDispatcher {

	private static final EventDispatcher DEFAULT = new EventDispatcher();

	public static EventDispatcher getDefault() {
		return DEFAULT;
	}

	public boolean isRegistered(Object subscriber) {
		return EventBus.getDefault().isRegistered(subscriber);
	}

	public void register(Object subscriber) {
		EventBus.getDefault().register(subscriber);
	}

	public void unregister(Object subscriber) {
		EventBus.getDefault().unregister(subscriber);
	}

	public void post(Object event) {
		EventBus.getDefault().post(event);
	}
}

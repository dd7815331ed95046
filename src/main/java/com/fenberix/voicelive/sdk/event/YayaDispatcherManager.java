/*
 * Keeps one shared registry that maps each type key to at most one Dispatcher. For each
 * MessageEvent, it passes the event's message to the dispatcher registered under that event's
 * type.
 */
package com.fenberix.voicelive.sdk.event;

import java.util.HashMap;
import java.util.Map;

public class YayaDispatcherManager implements
		DispatcherManager<Dispatcher> {
	private static DispatcherManager sDispatcherManager;
	private Map<Integer, Dispatcher> mMap = new HashMap<Integer, Dispatcher>();

	private YayaDispatcherManager() {

	}

	public static DispatcherManager getInstance() {
		if (sDispatcherManager == null) {
			synchronized (YayaDispatcherManager.class) {
				if (sDispatcherManager == null) {
					sDispatcherManager = new YayaDispatcherManager();
				}
			}
		}
		return sDispatcherManager;
	}

	@Override
	public void regist(Integer type, Dispatcher dispatcher) {
		// Registering the same type again replaces the earlier dispatcher.
		mMap.put(type, dispatcher);
	}

	@Override
	public void unregist(Integer type) {
		mMap.remove(type);
	}

	@Override
	public void notifyMessage(MessageEvent event) {
		if (event != null) {
			int key = event.getType();

			Dispatcher dispatcher = mMap.get(key);
			// Null events and events whose type has no registered dispatcher are dropped silently.
			if (dispatcher != null) {
				dispatcher.dispatchMessage(event.getMsg());
			}
		}
	}
}

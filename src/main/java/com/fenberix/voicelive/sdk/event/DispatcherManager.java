/*
 * Maps integer type keys to dispatchers and routes a MessageEvent to one.
 */
package com.fenberix.voicelive.sdk.event;

public interface DispatcherManager<T extends Dispatcher> {
	void regist(Integer type, T dispatcher);
	void unregist(Integer type);
	void notifyMessage(MessageEvent event);
}

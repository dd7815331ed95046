/*
 * Lets a handler receive one message object of type T per call.
 */
package com.fenberix.voicelive.sdk.event;

public interface Dispatcher<T> {
	void dispatchMessage(T mEvent);
}

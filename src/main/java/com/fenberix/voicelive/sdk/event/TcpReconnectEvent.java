package com.fenberix.voicelive.sdk.event;

/**
 * Result 0 means the room link is up.
 */
public class TcpReconnectEvent {

	private final int result;

	public TcpReconnectEvent(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}

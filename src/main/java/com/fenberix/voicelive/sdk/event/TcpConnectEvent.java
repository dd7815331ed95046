package com.fenberix.voicelive.sdk.event;

/**
 * Result 0 means the room link is up.
 */
public class TcpConnectEvent {

	private final int result;

	public TcpConnectEvent(int result) {
		this.result = result;
	}

	public int getResult() {
		return result;
	}
}

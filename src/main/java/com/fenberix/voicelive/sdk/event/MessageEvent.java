package com.fenberix.voicelive.sdk.event;

/**
 * A payload for the dispatcher registered under type (see DispatcherType).
 */
public class MessageEvent {

	private final int type;
	private final Object msg;

	public MessageEvent(int type, Object msg) {
		this.type = type;
		this.msg = msg;
	}

	public int getType() {
		return type;
	}

	public Object getMsg() {
		return msg;
	}
}

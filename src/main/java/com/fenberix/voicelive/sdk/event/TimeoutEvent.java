/*
 * Immutable holder pairing a message id with an expiry time and a default object; all three are
 * set once in the constructor and only read afterwards.
 */
package com.fenberix.voicelive.sdk.event;

public class TimeoutEvent {

	private final Object defaultObject;
	private final long expireTime;
	private final Byte msgId;

	public TimeoutEvent(Byte msgId, long expireTime, Object defaultObject)
	{
		this.expireTime = expireTime;
		this.defaultObject = defaultObject;
		this.msgId = msgId;
	}

	public long getExpireTime()
	{
		return this.expireTime;
	}

	public Object getDefaultObject()
	{
		return this.defaultObject;
	}

	public Byte getMsgId() {
		return msgId;
	}
}

/*
 * Hands out message ids from 100 upward that wrap within the signed byte range.
 */
package com.fenberix.voicelive.sdk.util;

public class MidUtil {

	/** 消息ID：每次+1，达到127后，回到-128 */
	private static volatile int msgId = 100;

	/**
	 * 获取消息ID
	 * @return
	 */
	public static synchronized int getMsgId() {
		// 126 is followed by -128, so 127 is never returned.
		if(msgId>=Byte.MAX_VALUE) {
			msgId = Byte.MIN_VALUE;
		}
		return msgId++;
	}

}

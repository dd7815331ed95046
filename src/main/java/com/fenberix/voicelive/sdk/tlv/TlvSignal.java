/*
 * Base for every encoded signal, holding the frame header and local result values. None of these
 * is tagged, so only subclass fields marked TlvSignalField make up the body.
 */
package com.fenberix.voicelive.sdk.tlv;

import java.io.Serializable;

/**
 * <p>Description: Tlv信令基类，消息头之外的字段由子类用TlvSignalField声明</p>
 */
public class TlvSignal implements Tlvable, Serializable {

	/**
	 * Set before encoding when encodeSignal is given no header.
	 */
	private TlvAccessHeader header;

	/** 本地结果码，不参与编码 */
	private int resultCode;

	/** 本地结果描述，不参与编码 */
	private String resultMsg;

	public TlvAccessHeader getHeader() {
		return header;
	}

	public void setHeader(TlvAccessHeader header) {
		this.header = header;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public void setResultMsg(String resultMsg) {
		this.resultMsg = resultMsg;
	}
}

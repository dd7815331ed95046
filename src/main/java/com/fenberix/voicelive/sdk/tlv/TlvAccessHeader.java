/*
 * Models the fixed header of a message packet. The five fields marked with TlvHeaderField get
 * indexes 1 to 5, which give their order within the header. Their Java widths add up to 1+1+2+2+4
 * = 10 bytes, which equals HEADER_LENGTH. moduleId has no such mark. The length and message code
 * are stored as Short but read and written as Integer.
 */
package com.fenberix.voicelive.sdk.tlv;

import java.io.Serializable;

/**
 * <p>Description:表示一个通讯消息包的头</p>
 * 
 */
public class TlvAccessHeader implements Tlvable, Serializable {
	
	/**
	 * <p>Description: 消息头长度</p>
	 */
	public static final byte HEADER_LENGTH = 10;
	/**
	 * <p>Description: 客户端版本号</p>
	 */
	public static final byte CLIENT_VERSION = 1;
	/**
	 * <p>Description: 加密标记</p>
	 */
	public static final byte ENCRYPT_FLAG = 0;
	/**
	 * <p>Description: 压缩标记</p>
	 */
	public static final byte COMPRESS_FLAG = 0;
	@TlvHeaderField(index=1) 
	private Byte version;  //版本号
	@TlvHeaderField(index=2) 
	private Byte encrypted; //加密标记
	@TlvHeaderField(index=3) 
	private Short length; // 消息总长度
	@TlvHeaderField(index=4) 
	private Short msgCode;  // 消息号
	@TlvHeaderField(index=5) 
	private Integer msgId; // 消息id
	/**
	 * Without a TlvHeaderField annotation, moduleId is not one of the indexed header fields.
	 */
	private Integer moduleId;  //模块id
	
	public TlvAccessHeader() {
		// -1 marks a header field as not yet set. moduleId starts at 0 instead.
		encrypted = version = -1;
		length = msgCode = -1;
		msgId = -1;
		moduleId = 0;
	}
	
	public Integer getModuleId() {
		return moduleId;
	}

	public void setModuleId(Integer moduleId) {
		this.moduleId = moduleId;
	}

	public Byte getVersion() {
		return version;
	}

	public void setVersion(Byte version) {
		this.version = version;
	}

	public Byte getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(Byte encrypted) {
		this.encrypted = encrypted;
	}

	public Integer getLength() {
		// A null length reads as 0 rather than failing on unboxing.
		if(length == null)
			return 0;
		return (int)length;
	}

	public void setLength(Integer length) {
		// This narrows the value to 16 bits, so values above 32767 wrap: 40000 is stored as
		// -25536. A null argument throws NullPointerException on unboxing.
		this.length = (short)((int)length);
	}

	public Integer getMsgCode() {
		if(msgCode == null)
			return 0;
		return (int)msgCode;
	}

	public void setMsgCode(Integer msgCode) {
		// The narrowing here works the same way as in setLength.
		this.msgCode = (short)((int)msgCode);
	}

	public Integer getMsgId() {
		return msgId;
	}

	public void setMsgId(Integer msgId) {
		this.msgId = msgId;
	}

	@Override
	public String toString() {
		return "TlvAccessHeader{" + "version=" + version + ", encrypted=" + encrypted + ", length=" + length + ", msgCode=" + msgCode + ", msgId=" + msgId + ", moduleId=" + moduleId + '}';
	}
	
	

}

/*
 * Static helpers that connect the annotated message classes to a TlvStore and to TlvCodecUtil.
 * initialTlvStore registers each request, response and notice class in the store. The encode
 * method later looks up the class's field metadata in that same store. The moduleId and msgCode
 * helpers read the TlvMsg annotation, taking either an instance or a Class. buildHeader fills a
 * TlvAccessHeader with this client's version and encryption flag. Encoding and decoding are handed
 * straight to TlvCodecUtil, passing the store along.
 */
package com.fenberix.voicelive.sdk.tlv;

import com.fenberix.voicelive.sdk.been.HeartBeatReq;
import com.fenberix.voicelive.sdk.been.HeartBeatResp;
import com.fenberix.voicelive.sdk.been.LoginInReq;
import com.fenberix.voicelive.sdk.been.LoginInResp;
import com.fenberix.voicelive.sdk.been.LoginOutReq;
import com.fenberix.voicelive.sdk.been.LoginOutResp;
import com.fenberix.voicelive.sdk.been.MsgNotice;
import com.fenberix.voicelive.sdk.been.QueryRoomUserCountReq;
import com.fenberix.voicelive.sdk.been.QueryRoomUserCountResp;
import com.fenberix.voicelive.sdk.been.RegistReq;
import com.fenberix.voicelive.sdk.been.RegistResp;
import com.fenberix.voicelive.sdk.been.SendMsgReq;
import com.fenberix.voicelive.sdk.been.SendMsgResp;

/**
 * <p>Description: Tlv工具方法集合</p>
 * 
 */
public class TlvUtil {
	
	private static final String TAG = TlvUtil.class.getSimpleName();
	/**
	 * <p>Description: 初始化一个TlvStore</p>
	 */
	public static void initialTlvStore(TlvStore tlvStore) throws Exception{
		// Classes are registered one at a time in this order. If one call throws, the exception
		// propagates and the classes after it are not registered.
		tlvStore.addTypeMetaCache(HeartBeatReq.class);
		
		tlvStore.addTypeMetaCache(HeartBeatResp.class);
		
		tlvStore.addTypeMetaCache(RegistReq.class);
		
		tlvStore.addTypeMetaCache(RegistResp.class);
		
		tlvStore.addTypeMetaCache(LoginInReq.class);
		
		tlvStore.addTypeMetaCache(LoginInResp.class);
		
		tlvStore.addTypeMetaCache(LoginOutReq.class);
		
		tlvStore.addTypeMetaCache(LoginOutResp.class);
		
		tlvStore.addTypeMetaCache(SendMsgReq.class);
		
		tlvStore.addTypeMetaCache(SendMsgResp.class);
		
		tlvStore.addTypeMetaCache(MsgNotice.class);
		
		
		tlvStore.addTypeMetaCache(QueryRoomUserCountReq.class);
		tlvStore.addTypeMetaCache(QueryRoomUserCountResp.class);
	}
	
	/**
	 * <p>Description: 取得TlvMsg中的moduleId</p>
	 */
	public static Integer getModuleId(TlvSignal tlvSignal) {
		// getAnnotation returns null when the class has no TlvMsg annotation, so such a signal
		// causes a NullPointerException here. The int result is boxed to Integer.
		return tlvSignal.getClass().getAnnotation(TlvMsg.class).moduleId();
	}
	
	/**
	 * <p>Description: 取得TlvMsg中的msgCode</p>
	 */
	public static Integer getMsgCode(TlvSignal tlvSignal) {
		return tlvSignal.getClass().getAnnotation(TlvMsg.class).msgCode();
	}
	
	
	/**
	 * <p>Description: 取得TlvMsg中的moduleId</p>
	 */
	public static int getModuleId(Class<? extends TlvSignal> clazz) {
		// This overload takes a Class, so the id can be found without creating an instance.
		return clazz.getAnnotation(TlvMsg.class).moduleId();
	}
	
	/**
	 * <p>Description: 取得TlvMsg中的msgCode</p>
	 */
	public static int getMsgCode(Class<? extends TlvSignal> clazz) {
		return clazz.getAnnotation(TlvMsg.class).msgCode();
	}
	/**
	 * <p>Description: 构建一个TlvAccessHeader</p>
	 */
	public static TlvAccessHeader buildHeader(Integer moduleId, Integer msgCode, Integer msgId) {
		// The constructor leaves length at -1 and moduleId at 0, and this method does not change
		// them.
		TlvAccessHeader tlvAccessHeader = new TlvAccessHeader();
		tlvAccessHeader.setVersion(TlvAccessHeader.CLIENT_VERSION);
		tlvAccessHeader.setEncrypted(TlvAccessHeader.ENCRYPT_FLAG);
		// setMsgCode narrows the code to a short, and a null msgCode throws NullPointerException
		// on unboxing.
		tlvAccessHeader.setMsgCode(msgCode);
		tlvAccessHeader.setMsgId(msgId);
		return tlvAccessHeader;
	}
	
	
	
	/**
	 * <p>Description: Tlv 编码</p>
	 */
	public static byte[] encodeTlvSignalBody(TlvSignal tlvSignal, TlvStore tlvStore) throws Exception{
		// The encoder receives the signal, the field metadata cached for its runtime class, and
		// the store itself.
		return TlvCodecUtil.encodeTlvSignal(tlvSignal, tlvStore.getTlvFieldMeta(tlvSignal.getClass()), tlvStore);
	}
	
	/**
	 * <p>Description: Tlv解码</p>
	 */
	public static TlvSignal decodeTlvSignal(Integer moduleId, Integer msgCode, byte[] data,
			TlvStore tlvStore) throws Exception {
		// All four arguments are passed on unchanged, and the result is the decoded signal.
		return TlvCodecUtil.decodeTlvSignal(moduleId, msgCode, data, tlvStore);
	}

}

package com.fenberix.voicelive.sdk.tlv;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * <p>Description: Tlv类型元数据缓存</p>
 */
public interface TlvStore {

	/**
	 * <p>Description: 登记一个带TlvMsg的信令类及其按tag排序的字段</p>
	 */
	void addTypeMetaCache(Class<? extends TlvSignal> clazz) throws Exception;

	/**
	 * <p>Description: 取得信令类的字段，key为tag</p>
	 */
	Map<Integer, Field> getTlvFieldMeta(Class<?> clazz);

	/**
	 * <p>Description: 按模块ID和消息号取得信令类，没有则为null</p>
	 */
	Class<? extends TlvSignal> getTlvSignalClass(int moduleId, int msgCode);
}

package com.fenberix.voicelive.sdk.tlv;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Description: 在Tlv类中声明模块ID和消息标识</p>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface TlvMsg {
	
	/**
	 * <p>Description: 模块ID</p>
	 */
	int moduleId();
	
	/**
	 * <p>Description: 消息标识</p>
	 */
	int msgCode();
}

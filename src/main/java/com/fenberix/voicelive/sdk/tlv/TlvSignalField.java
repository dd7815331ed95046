package com.fenberix.voicelive.sdk.tlv;

import com.fenberix.voicelive.sdk.tlv.convertor.Unsigned;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Description: 要在Tlv signal 中包括的字段</p>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TlvSignalField {
	
	
	/**
	 * <p>Description: 标签的顺序</p>
	 */
	int tag();
	
	/**
	 * <p>Description: 返回字段是否是unsigned的</p>
	 */
	Unsigned unsigned() default Unsigned.NONE;

}

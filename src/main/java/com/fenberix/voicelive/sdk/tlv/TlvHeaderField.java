package com.fenberix.voicelive.sdk.tlv;

import com.fenberix.voicelive.sdk.tlv.convertor.Unsigned;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Description: Tlv包字段声明，要在Header中包含的字段</p>
 * 
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface TlvHeaderField {
	
	/**
	 * <p>Description: 字段的顺序</p>
	 */
	int index();
	
	/**
	 * <p>Description: 返回字段是否是unsigned的</p>
	 */
	Unsigned unsigned() default Unsigned.NONE;
}

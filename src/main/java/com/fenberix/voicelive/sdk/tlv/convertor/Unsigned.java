/*
 * Has one constant, NONE, and no other members.
 */
package com.fenberix.voicelive.sdk.tlv.convertor;

/**
 * <p>Description: 字段的无符号声明，默认按有符号处理</p>
 */
public enum Unsigned {
	NONE
}

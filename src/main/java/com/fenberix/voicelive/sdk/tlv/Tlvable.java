package com.fenberix.voicelive.sdk.tlv;

/**
 * <p>Description: Tlv包 标记接口</p>
 * 
 */
public interface Tlvable {

}

package com.fenberix.voicelive.sdk.tlv;

/**
 * <p>Description: 请求数据包</p>
 * 
 */
public class TlvReqSignal extends TlvSignal{

}

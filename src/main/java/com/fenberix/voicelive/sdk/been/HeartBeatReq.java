/*
 * Heartbeat request with no fields; its TlvMsg annotation gives the module and message codes that
 * identify it.
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.tlv.TlvMsg;
import com.fenberix.voicelive.sdk.tlv.TlvReqSignal;

/**
 * 请求 心跳
 */
@TlvMsg(moduleId = 0, msgCode = 9)
public class HeartBeatReq extends TlvReqSignal {

    @Override
    public String toString() {
        return "HeartBeatReq{" +
                '}';
    }
}

/*
 * Heartbeat reply with no fields; its TlvMsg annotation gives the module and message codes used to
 * recognise it.
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.tlv.TlvMsg;
import com.fenberix.voicelive.sdk.tlv.TlvSignal;

/**
 * 心跳 返回
 */
@TlvMsg(moduleId = 4096, msgCode = 16)
public class HeartBeatResp extends TlvSignal {

    @Override
    public String toString() {
        return "HeartBeatResp{" +
                '}';
    }
}

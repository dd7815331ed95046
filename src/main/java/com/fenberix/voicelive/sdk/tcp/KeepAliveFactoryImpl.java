/*
 * Supplies MINA's KeepAliveFilter with heartbeats. When the session goes idle, the filter sends
 * the encoded HeartBeatReq from getRequest and treats a decoded HeartBeatResp as its answer.
 * Incoming messages are never treated as requests, so this side only sends heartbeats and
 * getResponse is never consulted.
 */
package com.fenberix.voicelive.sdk.tcp;

import android.util.Log;

import com.fenberix.voicelive.sdk.YayaVoiceLive;
import com.fenberix.voicelive.sdk.been.HeartBeatReq;
import com.fenberix.voicelive.sdk.been.HeartBeatResp;
import com.fenberix.voicelive.sdk.tlv.TlvCodecUtil;
import com.fenberix.voicelive.sdk.tlv.TlvUtil;
import com.fenberix.voicelive.sdk.util.LogUtil;
import com.fenberix.voicelive.sdk.util.MidUtil;
import com.fenberix.voicelive.sdk.util.SeqUtil;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;

public class KeepAliveFactoryImpl implements KeepAliveMessageFactory {
    private static final String TAG = KeepAliveFactoryImpl.class.getSimpleName();

    @Override
    public Object getRequest(IoSession session) {
        LogUtil.d(TAG, "getRequest");
        // 长连接建立后，发送的心跳消息
        HeartBeatReq req = new HeartBeatReq();
        // 推进序列号，结果不使用
        SeqUtil.getSeqNum();
        req.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(req), TlvUtil.getMsgCode(req), MidUtil.getMsgId()));
        // Returns raw bytes rather than the bean, because the codec's ProxyEncoder casts every
        // outgoing message to byte[].
        return TlvCodecUtil.encodeSignal(null, req, YayaVoiceLive.sTlvStore);
    }

    @Override
    public boolean isRequest(IoSession session, Object message) {
        LogUtil.d(TAG, "isRequest");
        // 此处返回false，那么心跳消息是否由一端发送另一端回复，而判断回复的就是根据isResponse(IoSession
        // session, Object request)实现的。
        // 如果这里返回true,那么两端都会发送心跳信息
        return false;
    }

    /**
     * The filter sees decoded objects here because it sits after the codec filter in the chain. If
     * no reply arrives within the request timeout, the filter closes the session.
     */
    @Override
    public boolean isResponse(IoSession session, Object message) {
        // 心跳应答消息判断，若response是约定的心跳应答消息则返回true
        if (message instanceof HeartBeatResp){
            Log.d(TAG, message.toString());
            return true;
        }
        return false;
    }

    @Override
    public Object getResponse(IoSession session, Object message) {
        return null;
    }
}

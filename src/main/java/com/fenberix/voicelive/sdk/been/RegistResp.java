/*
 * Registration reply carrying a result code, a message, a token, an RTMP server, and the room
 * server's address and port. TlvSignalField binds each of these to a TLV tag from 1 to 6. The
 * getters and setters only copy values, and toString prints every field.
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.tlv.TlvMsg;
import com.fenberix.voicelive.sdk.tlv.TlvSignal;
import com.fenberix.voicelive.sdk.tlv.TlvSignalField;

/**
 * 描述:注册返回
 */
@TlvMsg(moduleId = 2, msgCode = 2)
public class RegistResp extends TlvSignal {

    @TlvSignalField(tag = 1)
    private int result;

    @TlvSignalField(tag = 2)
    String msg;

    @TlvSignalField(tag = 3)
    String token;

    @TlvSignalField(tag = 4)
    String rtmp_server;

    @TlvSignalField(tag = 5)
    String room_server;

    /**
     * Held as a String, like the port field of YayaRoomInfoStore, so it can be stored there
     * without conversion.
     */
    @TlvSignalField(tag = 6)
    String room_port;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRtmp_server() {
        return rtmp_server;
    }

    public void setRtmp_server(String rtmp_server) {
        this.rtmp_server = rtmp_server;
    }

    public String getRoom_server() {
        return room_server;
    }

    public void setRoom_server(String room_server) {
        this.room_server = room_server;
    }

    public String getRoom_port() {
        return room_port;
    }

    public void setRoom_port(String room_port) {
        this.room_port = room_port;
    }

    @Override
    public String toString() {
        return "RegistResp{" +
                "result=" + result +
                ", msg='" + msg + '\'' +
                ", token='" + token + '\'' +
                ", rtmp_server='" + rtmp_server + '\'' +
                ", room_server='" + room_server + '\'' +
                ", room_port='" + room_port + '\'' +
                '}';
    }
}

/*
 * Registration request registered under literal module 2, msgCode 1. In the codec test, frames
 * sharing a msgCode with a login message are told apart only by this module id. Its six fields are
 * all Strings, so any left null are omitted when encoding. Note that type is a String here, while
 * LoginInReq's role is an int.
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.tlv.TlvMsg;
import com.fenberix.voicelive.sdk.tlv.TlvReqSignal;
import com.fenberix.voicelive.sdk.tlv.TlvSignalField;

/**
 * 描述:注册请求，经HTTP发送
 */
@TlvMsg(moduleId = 2, msgCode = 1)
public class RegistReq extends TlvReqSignal {

    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    @TlvSignalField(tag = 3)
    private String userId;

    /** 0 听众，1 主播 */
    @TlvSignalField(tag = 4)
    private String type;

    @TlvSignalField(tag = 5)
    private String nickname;

    @TlvSignalField(tag = 6)
    private String ext;

    /**
     * Needed by decoding, which creates the class through newInstance before filling tagged
     * fields.
     */
    public RegistReq() {
    }

    public RegistReq(String appId, String roomId, String userId, String type, String nickname, String ext) {
        this.appId = appId;
        this.roomId = roomId;
        this.userId = userId;
        this.type = type;
        this.nickname = nickname;
        this.ext = ext;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "RegistReq{" +
                "appId='" + appId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", userId='" + userId + '\'' +
                ", type='" + type + '\'' +
                ", nickname='" + nickname + '\'' +
                ", ext='" + ext + '\'' +
                '}';
    }
}

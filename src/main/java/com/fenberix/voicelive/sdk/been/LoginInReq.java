/*
 * Request body for joining a room. @TlvMsg registers it under a module id and msgCode, and the
 * codec writes its fields as tags 1 to 7 in ascending tag order. String fields left null are
 * omitted from the frame. role is an int, so it is always encoded as 4 bytes, even when it is left
 * at 0.
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.constants.Constant;
import com.fenberix.voicelive.sdk.tlv.TlvMsg;
import com.fenberix.voicelive.sdk.tlv.TlvReqSignal;
import com.fenberix.voicelive.sdk.tlv.TlvSignalField;

/**
 * 加入房间 请求
 */
@TlvMsg(moduleId = Constant.MODULEID_ALL, msgCode = Constant.MSGCODE_LOGININREQ)
public class LoginInReq extends TlvReqSignal {

    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    @TlvSignalField(tag = 3)
    private String userId;

    /**
     * Goes out as plain UTF-8 text, like every String field.
     */
    @TlvSignalField(tag = 4)
    private String token;

    @TlvSignalField(tag = 5)
    private String nicename;

    /** 0 听众，1 主播 */
    @TlvSignalField(tag = 6)
    private int role;

    @TlvSignalField(tag = 7)
    private String ext;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setNicename(String nicename) {
        this.nicename = nicename;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // The round-trip test compares this text for the sent and the decoded signal, so every
        // tagged field needs to appear here for a lost field to show up.
        return "LoginInReq{" +
                "appId='" + appId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", userId='" + userId + '\'' +
                ", token='" + token + '\'' +
                ", nicename='" + nicename + '\'' +
                ", role=" + role +
                ", ext='" + ext + '\'' +
                '}';
    }
}

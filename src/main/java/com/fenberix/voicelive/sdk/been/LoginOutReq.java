/*
 * Request body for leaving a room, sent as tags 1 to 6 in tag order under its @TlvMsg module id
 * and msgCode. Null String fields are left out of the frame. role, at tag 5, is an int, so it is
 * always written, even when it was never set.
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.constants.Constant;
import com.fenberix.voicelive.sdk.tlv.TlvMsg;
import com.fenberix.voicelive.sdk.tlv.TlvReqSignal;
import com.fenberix.voicelive.sdk.tlv.TlvSignalField;

/**
 * 退出房间 请求
 */
@TlvMsg(moduleId = Constant.MODULEID_ALL, msgCode = Constant.MSGCODE_LOGINOUTREQ)
public class LoginOutReq extends TlvReqSignal {

    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    @TlvSignalField(tag = 3)
    private String userId;

    @TlvSignalField(tag = 4)
    private String nicename;

    /**
     * Unlike LoginInReq, where role is tag 6, here role sits at tag 5 because there is no token
     * field.
     */
    @TlvSignalField(tag = 5)
    private int role;

    @TlvSignalField(tag = 6)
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

    public void setNicename(String nicename) {
        this.nicename = nicename;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    @Override
    public String toString() {
        // Every tagged field is listed, so the codec test can compare the original and the decoded
        // signal through this string.
        return "LoginOutReq{" +
                "appId='" + appId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", userId='" + userId + '\'' +
                ", nicename='" + nicename + '\'' +
                ", role=" + role +
                ", ext='" + ext + '\'' +
                '}';
    }
}

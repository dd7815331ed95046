/*
 * Text message request. It carries app, room and user ids, a message type, the message content,
 * two extension strings and a nickname, and TlvSignalField binds each of these to a TLV tag from 1
 * to 8. The fields are declared out of tag order; each field's number comes from its annotation,
 * not from its position. It implements Serializable, so it can be passed on as one object.
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.constants.Constant;
import com.fenberix.voicelive.sdk.tlv.TlvMsg;
import com.fenberix.voicelive.sdk.tlv.TlvReqSignal;
import com.fenberix.voicelive.sdk.tlv.TlvSignalField;

import java.io.Serializable;

/**
 * 描述: 文本消息请求
 */
@TlvMsg(moduleId = Constant.MODULEID_ALL, msgCode = Constant.MSGCODE_SENDMSGREQ)
public class SendMsgReq extends TlvReqSignal implements Serializable {

    @TlvSignalField(tag = 1)
    private String appId;                // 应用标识

    @TlvSignalField(tag = 6)
    private String ext;                    // 扩展属性

    @TlvSignalField(tag = 7)
    private String ext2;                // 扩展属性

    /**
     * Defaults to a fixed nickname string, so a request built without calling setNicename still
     * carries a non-null value.
     */
    @TlvSignalField(tag = 8)
    private String nicename = "坑王";         // 昵称

    /**
     * A String rather than an int, set by the caller; nothing here limits which values it may
     * take.
     */
    @TlvSignalField(tag = 4)
    private String msg_type;             // 消息类型

    /**
     * Message content under tag 5; it stays null unless setPlayload is called.
     */
    @TlvSignalField(tag = 5)
    private String playload;            // 消息内容

    @TlvSignalField(tag = 2)
    private String roomId;

    @TlvSignalField(tag = 3)
    private String userId;

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String value) {
        this.appId = value;
    }

    public String getRoomId() {
        return this.roomId;
    }

    public void setRoomId(String value) {
        this.roomId = value;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    public String getExt() {
        return this.ext;
    }

    public void setExt(String value) {
        this.ext = value;
    }

    public String getMsg_type() {
        return this.msg_type;
    }

    public void setMsg_type(String value) {
        this.msg_type = value;
    }

    public String getPlayload() {
        return this.playload;
    }

    public void setPlayload(String value) {
        this.playload = value;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getNicename() {
        return nicename;
    }

    public void setNicename(String nicename) {
        this.nicename = nicename;
    }

    /**
     * Lists the fields in tag order 1 to 8, not in the order they are declared above.
     */
    @Override
    public String toString() {
        return "SendMsgReq{" +
                "appId='" + appId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", userId='" + userId + '\'' +
                ", msg_type='" + msg_type + '\'' +
                ", playload='" + playload + '\'' +
                ", ext='" + ext + '\'' +
                ", ext2='" + ext2 + '\'' +
                ", nicename='" + nicename + '\'' +
                '}';
    }
}

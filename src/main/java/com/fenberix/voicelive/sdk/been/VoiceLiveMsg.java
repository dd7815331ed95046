/*
 * Carries one room message with nine tagged String fields. Tags 1 to 8 are copied from a
 * SendMsgReq, and msgId is added as tag 9. This class has no @TlvMsg, so registering it directly
 * would throw IllegalArgumentException. Subclasses such as MsgNotice carry the annotation and
 * inherit these fields, because registration walks up the class chain.
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.tlv.TlvSignal;
import com.fenberix.voicelive.sdk.tlv.TlvSignalField;

/**
 * 描述: 房间内的一条消息，tag与SendMsgReq一致，另有服务器分配的msgId
 */
public class VoiceLiveMsg extends TlvSignal {

    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    @TlvSignalField(tag = 3)
    private String userId;

    @TlvSignalField(tag = 4)
    private String msg_type;

    @TlvSignalField(tag = 5)
    private String playload;

    @TlvSignalField(tag = 6)
    private String ext;

    @TlvSignalField(tag = 7)
    private String ext2;

    @TlvSignalField(tag = 8)
    private String niceName;

    @TlvSignalField(tag = 9)
    private String msgId;

    public VoiceLiveMsg() {
    }

    /**
     * Copies each request field by its getter, so the notice repeats the sender's content
     * unchanged apart from the added msgId.
     */
    public VoiceLiveMsg(SendMsgReq req, String msgId) {
        this.appId = req.getAppId();
        this.roomId = req.getRoomId();
        this.userId = req.getUserId();
        this.msg_type = req.getMsg_type();
        this.playload = req.getPlayload();
        this.ext = req.getExt();
        this.ext2 = req.getExt2();
        this.niceName = req.getNicename();
        this.msgId = msgId;
    }

    public String getAppId() {
        return appId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserId() {
        return userId;
    }

    public String getMsg_type() {
        return msg_type;
    }

    public String getPlayload() {
        return playload;
    }

    public String getExt() {
        return ext;
    }

    public String getExt2() {
        return ext2;
    }

    public String getNiceName() {
        return niceName;
    }

    public String getMsgId() {
        return msgId;
    }

    @Override
    public String toString() {
        // Uses the runtime class name, so a MsgNotice prints as MsgNotice{...}; the codec test
        // relies on this when comparing original and decoded strings.
        return getClass().getSimpleName() + "{" +
                "appId='" + appId + '\'' +
                ", roomId='" + roomId + '\'' +
                ", userId='" + userId + '\'' +
                ", msg_type='" + msg_type + '\'' +
                ", playload='" + playload + '\'' +
                ", ext='" + ext + '\'' +
                ", ext2='" + ext2 + '\'' +
                ", niceName='" + niceName + '\'' +
                ", msgId='" + msgId + '\'' +
                '}';
    }
}

/*
 * Reply to joining a room. It holds a result code, a message and the anchor's online state, and
 * TlvSignalField ties each of these to a TLV tag. It implements Serializable, so it can be passed
 * on as one object.
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.constants.Constant;
import com.fenberix.voicelive.sdk.tlv.TlvMsg;
import com.fenberix.voicelive.sdk.tlv.TlvSignal;
import com.fenberix.voicelive.sdk.tlv.TlvSignalField;

import java.io.Serializable;

/**
 * 加入房间 返回
 */
@TlvMsg(moduleId = Constant.MODULEID_ALL, msgCode = Constant.MSGCODE_LOGININRESP)
public class LoginInResp extends TlvSignal implements Serializable {

    @TlvSignalField(tag = 1)
    private int result = -1;

    @TlvSignalField(tag = 2)
    String msg = "";

    @TlvSignalField(tag = 3)
    private int anchorOnlive = -1;                // 主播在线状态

    public LoginInResp() {

    }

    /**
     * Sets only result and msg, so anchorOnlive keeps its -1 default.
     */
    public LoginInResp(int result, String msg) {
        this.result = result;
        this.msg = msg;
    }

    public int getAnchorOnlive() {
        return anchorOnlive;
    }

    public void setAnchorOnlive(int anchorOnlive) {
        this.anchorOnlive = anchorOnlive;
    }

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

    @Override
    public String toString() {
        return "LoginInResp{" +
                "result=" + result +
                ", msg='" + msg + '\'' +
                ", anchorOnlive=" + anchorOnlive +
                '}';
    }
}

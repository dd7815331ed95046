/*
 * Reply to sending a message, carrying a result code and a text. Both fields start non-null, so
 * encoding always writes tags 1 and 2. A decoded frame without a tag keeps -1 or "".
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.constants.Constant;
import com.fenberix.voicelive.sdk.tlv.TlvMsg;
import com.fenberix.voicelive.sdk.tlv.TlvSignal;
import com.fenberix.voicelive.sdk.tlv.TlvSignalField;

/**
 * 发送消息 返回
 */
@TlvMsg(moduleId = Constant.MODULEID_ALL, msgCode = Constant.MSGCODE_SENDMSGRESP)
public class SendMsgResp extends TlvSignal {

    @TlvSignalField(tag = 1)
    private int result = -1;

    @TlvSignalField(tag = 2)
    private String msg = "";

    /**
     * Used when decoding, which instantiates the class reflectively.
     */
    public SendMsgResp() {
    }

    public SendMsgResp(int result, String msg) {
        this.result = result;
        this.msg = msg;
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
        return "SendMsgResp{" +
                "result=" + result +
                ", msg='" + msg + '\'' +
                '}';
    }
}

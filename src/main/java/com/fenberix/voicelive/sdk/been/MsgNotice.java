/*
 * Room message sent under the notice msgCode; all nine tags are inherited from VoiceLiveMsg, which
 * registration collects by walking superclasses.
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.constants.Constant;
import com.fenberix.voicelive.sdk.tlv.TlvMsg;

/**
 * 推送消息通知，服务器发给房间内每个成员
 */
@TlvMsg(moduleId = Constant.MODULEID_ALL, msgCode = Constant.MSGCODE_MSGNOTIC)
public class MsgNotice extends VoiceLiveMsg {

    public MsgNotice() {
    }

    public MsgNotice(SendMsgReq req, String msgId) {
        super(req, msgId);
    }
}

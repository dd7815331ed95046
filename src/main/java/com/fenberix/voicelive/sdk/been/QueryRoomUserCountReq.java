/*
 * Request for a room's user count, carrying tag 1 appId and tag 2 roomId. A request with neither
 * field set encodes to an empty body, because null fields are skipped.
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.constants.Constant;
import com.fenberix.voicelive.sdk.tlv.TlvMsg;
import com.fenberix.voicelive.sdk.tlv.TlvReqSignal;
import com.fenberix.voicelive.sdk.tlv.TlvSignalField;

/**
 * 查询房间人数 请求
 */
@TlvMsg(moduleId = Constant.MODULEID_ALL, msgCode = Constant.MSGCODE_QUERYUSERSEQ)
public class QueryRoomUserCountReq extends TlvReqSignal {

    @TlvSignalField(tag = 1)
    private String appId;

    @TlvSignalField(tag = 2)
    private String roomId;

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * The codec test compares this output before and after decoding.
     */
    @Override
    public String toString() {
        return "QueryRoomUserCountReq{" +
                "appId='" + appId + '\'' +
                ", roomId='" + roomId + '\'' +
                '}';
    }
}

/*
 * Reply with the room's user count, held as a long that is always encoded as 8 bytes. The
 * no-argument constructor, which decoding uses, leaves users at 0.
 */
package com.fenberix.voicelive.sdk.been;

import com.fenberix.voicelive.sdk.constants.Constant;
import com.fenberix.voicelive.sdk.tlv.TlvMsg;
import com.fenberix.voicelive.sdk.tlv.TlvSignal;
import com.fenberix.voicelive.sdk.tlv.TlvSignalField;

/**
 * 查询房间人数 返回；超时时以0人返回
 */
@TlvMsg(moduleId = Constant.MODULEID_ALL, msgCode = Constant.MSGCODE_QUERYUSERSRESP)
public class QueryRoomUserCountResp extends TlvSignal {

    @TlvSignalField(tag = 1)
    private long users;

    public QueryRoomUserCountResp() {
    }

    public QueryRoomUserCountResp(long users) {
        this.users = users;
    }

    public long getUsers() {
        return users;
    }

    @Override
    public String toString() {
        return "QueryRoomUserCountResp{" +
                "users=" + users +
                '}';
    }
}

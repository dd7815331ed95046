/*
 * Callback interface that receives the SDK's asynchronous results: init completion, room user
 * count, login and logout outcomes, incoming messages and send results.
 */
package com.fenberix.voicelive.sdk;

import com.fenberix.voicelive.sdk.been.MsgNotice;

public interface VoiceLiveResponseListener {
	void initComplete();

	void queryRoomUserCountResp(long currCount);

	void loginResp(int code, String roomId, int onlineState);
	
	void logoutResp(int code, String roomId);

	void messageNotify(MsgNotice msg);

	void sendMsgResp(int code, String msg);

}

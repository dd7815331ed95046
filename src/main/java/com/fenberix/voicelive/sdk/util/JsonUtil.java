/*
 * Serializes room messages into JSON strings that carry the same nine keys: appId, roomId, userId,
 * nickname, msg_type, playload, msgId, ext and ext2. One overload copies these from a message
 * object; the other two build them from account info with a fixed msg_type and empty msgId, ext
 * and ext2. A JSONException is logged as a warning and the object built up to that point is still
 * returned.
 */
package com.fenberix.voicelive.sdk.util;

import com.fenberix.voicelive.sdk.account.AccountInfo;
import com.fenberix.voicelive.sdk.been.VoiceLiveMsg;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	private static final String TAG = "JsonUtil";

	/**
	 * 将通知结构体转换为json格式
	 * 
	 * @param msg
	 * @return
	 */
	public static String toJson(VoiceLiveMsg msg) {
		JSONObject json = new JSONObject();
		try {
			// putOpt leaves out any key whose value is null, so absent message fields do not
			// appear in the output.
			json.putOpt("appId", msg.getAppId())
					.putOpt("roomId", msg.getRoomId())
					.putOpt("userId", msg.getUserId())
					.putOpt("nickname", msg.getNiceName())
					.putOpt("msg_type", msg.getMsg_type())
					.putOpt("playload", msg.getPlayload())
					.putOpt("msgId", msg.getMsgId())
					.putOpt("ext", msg.getExt())
					.putOpt("ext2", msg.getExt2());
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.w(TAG, "toJson-1:" + e.getClass().getSimpleName() + ":" + e.getMessage());
		}

		return json.toString();
	}

	/**
	 * 将上麦信息转化为json
	 * 
	 * @param info
	 * @return
	 */
	public static String toJson(AccountInfo info, int micIndex) {
		JSONObject json = new JSONObject();
		try {
			// The type is fixed at "6" and the payload is the mic index as text, so micIndex 2
			// gives "playload":"2"; empty strings, unlike nulls, are kept by putOpt.
			json.putOpt("appId", info.getAppId())
					.putOpt("roomId", info.getRoomId())
					.putOpt("userId", info.getUserId())
					.putOpt("nickname", info.getNickname())
					.putOpt("msg_type", String.valueOf(6))
					.putOpt("playload", String.valueOf(micIndex))
					.putOpt("msgId", "")
					.putOpt("ext", "")
					.putOpt("ext2", "");
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.w(TAG, "toJson-2:" + e.getClass().getSimpleName() + ":" + e.getMessage());
		}

		return json.toString();
	}

	/**
	 * 将游戏类通知消息转化为json
	 * 
	 * @param info
	 * @return
	 */
	public static String toJson(AccountInfo info, String msgType) {
		JSONObject json = new JSONObject();
		try {
			// The type is fixed at "5" and the payload is the caller's string as given.
			json.putOpt("appId", info.getAppId())
					.putOpt("roomId", info.getRoomId())
					.putOpt("userId", info.getUserId())
					.putOpt("nickname", info.getNickname())
					.putOpt("msg_type", String.valueOf(5))
					.putOpt("playload", msgType)
					.putOpt("msgId", "")
					.putOpt("ext", "")
					.putOpt("ext2", "");
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtil.w(TAG, "toJson-3:" + e.getClass().getSimpleName() + ":" + e.getMessage());
		}

		return json.toString();
	}
}

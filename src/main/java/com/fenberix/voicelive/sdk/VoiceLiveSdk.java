package com.fenberix.voicelive.sdk;

import android.content.Context;

public interface VoiceLiveSdk {

	/** 在线可直播 */
	public static final int ONLINE_STATE_LIVE = 0;
	/** 在线且当前无主播 */
	public static final int ONLINE_STATE_NOT_LIVE = 0x01;
	/** 听众登录 */
	public static final int LOGIN_TYPE_LISTENER = 0;
	/** 主播登录 */
	public static final int LOGIN_TYPE_SPEAKER = 1;

	/** 文本直播 */
	public static final String PUSH_TYPE_TEXT = "1";
	/** 图片 */
	public static final String PUSH_TYPE_PIC = "2";
	/** 语音 */
	public static final String PUSH_TYPE_VOICE = "3";
	/** 视频 */
	public static final String PUSH_TYPE_VIDEO = "4";

	/** 透传（不支持语言聊天） */
	public static final String PUSH_TYPE_OPEN_PLATFORM = "5";

	/** FenberixIm中的主播下播通知，继承使用 */
	public static final String PUSH_TYPE_ANCHOR_DOWN = "6";

	/** FenberixIm中的主播自定义消息 ，继承使用*/
	public static final String PUSH_TYPE_CUSTOMI = "7";

	/** 主播登录房间通知，继承使用 */
	public static final String PUSH_TYPE_LOGIN_ROOM = "8";

	/** 个人禁言通知，继承使用 */
	public static final String PUSH_TYPE_BAN_SPEAK = "9";

	public void startPlay();

	public void stopPlay();

	public void startPush();

	public void stopPush();

	/**
	 * 初始化语音直播
	 * 
	 * @param appId 分配的应用标识
	 * @param isDebug 是否打印日志，正式环境使用，必须关闭
	 * @param listener 结果回调
	 */
	public void init(Context context, String appId, boolean isDebug, VoiceLiveResponseListener listener);

	/**
	 * 登录房间，异步接口，在LoginResp中通知结果
	 * 
	 * @param userId 用户ID
	 * @param nickName 用户昵称
	 * @param roomId 直播房间号
	 * @param loginType 0 听众登录，1 主播登录
	 * @param ext 扩展字段，暂时不用填，可为空
	 */
	public void login(String userId, String nickName, String roomId, int loginType, String ext);

	/** 登出房间，异步接口，在LogoutResp中通知结果 */
	public void logout(String roomId);

	/** 获取房间在线人数，异步接口，在QueryRoomUserCountResp中返回结果 */
	public void queryRoomUserCount();

	/**
	 * 发送消息，异步接口，在SendMsgResp中返回结果
	 * 
	 * @param type 类型，参见 sdk中的常量
	 * @param msg 消息描述，如果是文本，则为文本消息，图片和语音时，填写的是文件路径
	 * @param language 主播的语言
	 * @param note type==VoiceLiveSdk.PUSH_TYPE_OPEN_PLATFORM 平台透传 时有效
	 */
	public void sendMsg(String type, String msg, String language, String note);

	/**
	 * 适配后的获取房间号
	 */
	public String getRoomId();

	/**
	 * 适配后的获取用户Id
	 */
	public String getUserId();

	/**
	 * 适配后的获取用户昵称
	 */
	public String getNickname();

	/**
	 * 适配后的获取APPID
	 */
	public String getAppId();

	// 当前是否是登录房间成功，并且处在播放的状态
	public boolean isPlaying();

	/**
	 * 设置Log功能的开关，发布前关闭
	 */
	public void setLogEnable(boolean isEnable);

	/** 销毁SDK，退出直播间时调用 */

	public void destroy();

}

/*
 * Immutable account details for joining a room: appId, roomId, userId, nickname and an int type.
 * All fields are final and are set once in the constructor.
 */
package com.fenberix.voicelive.sdk.account;

/**
 * 描述:登录房间的账号信息
 */
public class AccountInfo {

    private final String appId;
    private final String roomId;
    private final String userId;
    private final String nickname;
    private final int type;                 // 0 听众，1 主播

    public AccountInfo(String appId, String roomId, String userId, String nickname, int type) {
        this.appId = appId;
        this.roomId = roomId;
        this.userId = userId;
        this.nickname = nickname;
        this.type = type;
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

    public String getNickname() {
        return nickname;
    }
}

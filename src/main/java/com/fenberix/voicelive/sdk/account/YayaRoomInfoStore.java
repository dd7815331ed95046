/*
 * Process-wide singleton that holds the room session's settings as plain fields: app, room and
 * user ids, nickname, user type, extension text, room server host and port, token and RTMP URL.
 * Callers set each value through its setter and read it back later, and nothing here validates or
 * derives a value.
 */
package com.fenberix.voicelive.sdk.account;

/**
 * 描述:房间信息管理
 */
public class YayaRoomInfoStore {

    private static final String TAG = YayaRoomInfoStore.class.getSimpleName();

    private static YayaRoomInfoStore sYayaRoomInfoStore;

    private String mAppId;                  // 应用ID
    private String mRoomId;                 // 房间ID
    private String mUserId;                 // 用户ID
    private String mNickname;               // 昵称
    /**
     * Stays 0 until setType is called, while every String field starts as null.
     */
    private int mType;                 // 用户类型
    private String mExt;                    // 扩展属性
    private String mHost;                   // 房间服务器地址
    /**
     * Kept as a String, and nothing in this class parses or range-checks it.
     */
    private String mPort;                   // 房间服务器端口
    private String mToken;
    private String mRtmpUrl;

    private YayaRoomInfoStore() {

    }

    /**
     * Created lazily under the class lock, with a second null check inside the lock so that two
     * threads racing here do not both build an instance.
     */
    public static YayaRoomInfoStore getInstance() {
        if (sYayaRoomInfoStore == null) {
            synchronized (YayaRoomInfoStore.class) {
                if (sYayaRoomInfoStore == null) {
                    sYayaRoomInfoStore = new YayaRoomInfoStore();
                }
            }
        }
        return sYayaRoomInfoStore;
    }

    public String getAppId() {
        return mAppId;
    }

    public void setAppId(String mAppId) {
        this.mAppId = mAppId;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public void setRoomId(String mRoomId) {
        this.mRoomId = mRoomId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String mUserId) {
        this.mUserId = mUserId;
    }

    public String getNickname() {
        return mNickname;
    }

    public void setNickname(String mNickname) {
        this.mNickname = mNickname;
    }

    public int getType() {
        return mType;
    }

    public void setType(int mType) {
        this.mType = mType;
    }

    public String getExt() {
        return mExt;
    }

    public void setExt(String mExt) {
        this.mExt = mExt;
    }

    public String getHost() {
        return mHost;
    }

    public void setHost(String mHost) {
        this.mHost = mHost;
    }

    public String getPort() {
        return mPort;
    }

    public void setPort(String mPort) {
        this.mPort = mPort;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String mToken) {
        this.mToken = mToken;
    }

    public String getRtmpUrl() {
        return mRtmpUrl;
    }

    public void setRtmpUrl(String mRtmpUrl) {
        this.mRtmpUrl = mRtmpUrl;
    }

    /**
     * Clears only the static reference. The next getInstance() builds a fresh instance whose
     * fields are all unset, while any caller still holding the old object keeps seeing its values.
     */
    public void destroy() {
        sYayaRoomInfoStore = null;
    }
}

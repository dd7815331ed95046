/*
 * Singleton entry point of a live voice room SDK. init loads the native library, builds the TLV
 * codec store, sets up HTTP hosts and creates the play manager; regist then posts an encoded
 * registration over HTTP. The registration reply fills YayaRoomInfoStore with room, token and
 * server data and opens a TCP connection; once TcpConnectEvent reports success, a login request is
 * posted on EventBus, and its matching LoginInResp starts RTMP push for a speaker or pull plus
 * playback otherwise. Logout, text messages and user-count queries each build a request with a
 * fresh message id, register a timeout response for it, post it, and receive replies through
 * @Subscribe handlers that forward to VoiceLiveResponseListener. Push and pull state lives in the
 * static flags sStartPush and sStartPull, and init must run before login.
 */
package com.fenberix.voicelive.sdk;

import android.content.Context;

import com.prinodor.cdns.CdnCallback;
import com.prinodor.cdns.YayaCdn;
import com.fenberix.im.sdk.lib.YvLoginInit;
import okhttp3.Call;
import okhttp3.Response;
import com.fenberix.sdk.YvImSdk;
import com.fenberix.voicelive.sdk.account.AccountInfo;
import com.fenberix.voicelive.sdk.account.YayaAccountStore;
import com.fenberix.voicelive.sdk.account.YayaRoomInfoStore;
import com.fenberix.voicelive.sdk.audio.play.PlayManager;
import com.fenberix.voicelive.sdk.been.LoginInReq;
import com.fenberix.voicelive.sdk.been.LoginInResp;
import com.fenberix.voicelive.sdk.been.LoginOutReq;
import com.fenberix.voicelive.sdk.been.LoginOutResp;
import com.fenberix.voicelive.sdk.been.MsgNotice;
import com.fenberix.voicelive.sdk.been.QueryRoomUserCountReq;
import com.fenberix.voicelive.sdk.been.QueryRoomUserCountResp;
import com.fenberix.voicelive.sdk.been.RegistReq;
import com.fenberix.voicelive.sdk.been.RegistResp;
import com.fenberix.voicelive.sdk.been.SendMsgReq;
import com.fenberix.voicelive.sdk.been.SendMsgResp;
import com.fenberix.voicelive.sdk.config.SysConfigFactory;
import com.fenberix.voicelive.sdk.event.TcpConnectEvent;
import com.fenberix.voicelive.sdk.event.TcpReconnectEvent;
import com.fenberix.voicelive.sdk.http.HttpAddress;
import com.fenberix.voicelive.sdk.http.HttpClientManager;
import com.fenberix.voicelive.sdk.http.HttpDNS;
import com.fenberix.voicelive.sdk.presenter.AccessPresenter;
import com.fenberix.voicelive.sdk.tcp.TcpConnection;
import com.fenberix.voicelive.sdk.tlv.DefaultTlvStore;
import com.fenberix.voicelive.sdk.tlv.TlvCodecUtil;
import com.fenberix.voicelive.sdk.tlv.TlvStore;
import com.fenberix.voicelive.sdk.tlv.TlvUtil;
import com.fenberix.voicelive.sdk.util.LogUtil;
import com.fenberix.voicelive.sdk.util.MidUtil;
import com.fenberix.voicelive.sdk.util.TimeoutUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * SDK实例类
 */
public class YayaVoiceLive implements VoiceLiveSdk {
    private static final String TAG = "YayaVoiceLive";
    /**
     * Base name of the native library; loadYayaLibrary passes it to System.loadLibrary and also
     * builds the fallback file name "lib" + LIB_NAME + ".so" from it.
     */
    private static final String LIB_NAME = "YayaLiveSDK";
    /** 单例 */
    private static VoiceLiveSdk sInstance;
    /** app id */
    private String mAppId;
    /** 环境 */
    private String mEnv = "product";

    /** 响应监听类 */
    private VoiceLiveResponseListener mResponseListener;
    /** context */
    public Context mContext;
    /** 登陆标识符 */
    private int mLoginMsgId;
    /** 登出标识符 */
    private int mLogoutMsgId;
    /** 是否登陆标识符 */
    private boolean mIsLogin = true;
    /** 初始化lib，全局只能调用一次 */
    private AtomicBoolean mInitScript = new AtomicBoolean(false);
    /** tcp 连接 */
    private TcpConnection mTcpConnection = null;

    /**
     * Created together with the TCP connection in startTcpConnect and dropped in stopTcpConnect;
     * null whenever no connection is open.
     */
    private AccessPresenter mAccessPresenter;
    /**
     * Static, and filled by initTlvStore during init. It stays null until the first init.
     */
    public static TlvStore sTlvStore;
    /**
     * Message ids already handed to the listener, oldest first. Key and value are both the id.
     */
    private Map<String,String> mMsgIds = new LinkedHashMap<>();
    /**
     * Created in every init and started only by loginResp for a non-speaker; destroy stops it if
     * it exists.
     */
    private PlayManager mPlayManager;

    /**
     * 构造方法
     */
    private YayaVoiceLive() {
        // Logging stays off until the host calls setLogEnable(true).
        LogUtil.setLogEnable(false);
        // Registration is required for every @Subscribe handler below to receive connect, login,
        // logout, message and count events; destroy undoes it.
        EventBus.getDefault().register(this);
    }

    /**
     * Double-checked lazy creation under the class lock; after destroy sets sInstance to null, the
     * next call builds a fresh instance that registers on EventBus again.
     */
    public static VoiceLiveSdk getInstance() {
        if (sInstance == null) {
            synchronized (YayaVoiceLive.class) {
                if (sInstance == null) {
                    sInstance = new YayaVoiceLive();
                    return sInstance;
                }
            }
        }
        return sInstance;
    }

    /********
     * 初始化
     ********/
    @Override
    public void init(Context context, String appId, boolean isTest, VoiceLiveResponseListener listener) {
        LogUtil.d(TAG, "init...");
        if (context == null || appId == null) {
            throw new NullPointerException("context or appId is null");
        }

        // Any false isTest selects "product"; initCdn passes this string to
        // SysConfigFactory.buildConfig, so it decides which addresses are used.
        mEnv = isTest ? "test" : "product";
        this.mResponseListener = listener;
        this.mAppId = appId;
        // Only the application context is kept, so the SDK does not hold on to an Activity passed
        // in by the caller.
        mContext = context.getApplicationContext();
        // The TLV store is built before initComplete fires below, so a regist right after init
        // encodes with the full store.
        loadYayaLibrary(mContext);
        initTlvStore();
        initCdn();
        initScript();
        mPlayManager = new PlayManager(mContext);

        if (mResponseListener != null) {
            mResponseListener.initComplete();
        }
    }

    /**
     * 加载so文件
     * 
     * @param context context
     */
    private void loadYayaLibrary(Context context) {
        if (context == null) {
            LogUtil.e(TAG, "loadYayaLibrary context is null");
            return;
        }

        // Fallback directory for the native library, e.g. a dataDir of /data/data/app gives
        // /data/data/app/lib/libYayaLiveSDK.so below.
        final String LIB_DIR = context.getApplicationInfo().dataDir + "/lib";
        try {
            // The library is first looked up on the normal system path; only an
            // UnsatisfiedLinkError triggers the explicit file load.
            System.loadLibrary(LIB_NAME);
        } catch (UnsatisfiedLinkError e) {
            try {
                System.load(LIB_DIR + "/lib" + LIB_NAME + ".so");
            } catch (Exception e1) {
            }
        }
    }

    /**
     * 初始化cdn
     */
    private void initCdn() {
        LogUtil.d(TAG, "initCdn");
        // HttpDNS is initialised before the config is built and the hosts are registered with
        // HttpAddress.
        HttpDNS.getInstance().init(mContext);
        SysConfigFactory.getInstance().buildConfig(mEnv);

        // The configured HTTP address is added right away, so requests have a host even before the
        // CDN reply arrives; failure callbacks leave only this host.
        HttpAddress.getInstance().addHost(SysConfigFactory.getInstance().getHttpAddress());

        YayaCdn.getInstance(mContext).updateSelfAsync(null, null);

        ArrayList<String> pageTagList = new ArrayList<String>();
        pageTagList.add(SysConfigFactory.getInstance().getSdkAccess());

        // Requests CDN hosts for the SDK access tag; the result is handled asynchronously in
        // onResponse.
        YayaCdn.getInstance(mContext).reqCdnHosts(null, "", SysConfigFactory.getInstance().getSdkId(), pageTagList,
                new CdnCallback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                LogUtil.d(TAG, "onResponse");
                // CDN hosts for the access tag are appended to HttpAddress once the reply arrives.
                HttpAddress.getInstance().addHost(
                        YayaCdn.getInstance().getCdnHosts(SysConfigFactory.getInstance().getSdkAccess()));
            }

            @Override
            public void onAllHostsFailure() {
            }
        });
    }

    /**
     * 初始化
     */
    private void initScript() {
        // compareAndSet makes YvLoginInit run once per instance lifetime; destroy resets the flag,
        // so a later init runs it again.
        if (mInitScript.compareAndSet(false, true)) {
            YvLoginInit.initApplicationOnCreate(mContext, mAppId);
        }
    }

    /**
     * 初始化tlv store
     */
    private void initTlvStore() {
        LogUtil.d(TAG, "initTlvStore");
        try {
            // The store is assigned to the static field before TlvUtil fills it; an exception is
            // only logged, and init goes on.
            sTlvStore = DefaultTlvStore.getInstance();
            TlvUtil.initialTlvStore(sTlvStore);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "initTlvStore exception:" + e.getMessage());
        }
    }

    /*****
     * 1、注册
     ****/
    @Override
    public void login(String roomId, String userId, String nickname, int type, String ext) {
        // The public login only starts registration; the listener hears about the result later,
        // from loginResp or from a registration failure.
        regist(roomId, userId, nickname, type, ext);
    }

    /**
     * 注册
     * 
     * @param roomId 房间id
     * @param userId 用户id
     * @param userName 用户名称
     * @param type 角色
     * @param ext 扩展
     */
    private void regist(final String roomId, final String userId, final String userName, final int type,
            final String ext) {
        LogUtil.d(TAG, "regist...");
        // Setting mIsLogin lets the next successful TcpConnectEvent send a login and lets
        // loginResp accept its reply.
        mIsLogin = true;
        RegistReq req = new RegistReq(mAppId, roomId, userId, String.valueOf(type), userName, ext);
        // Every request header carries module id, message code and a fresh message id from
        // MidUtil.
        req.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(req), TlvUtil.getMsgCode(req), MidUtil.getMsgId()));

        String httpAddress = SysConfigFactory.getInstance().getHttpAddress();
        // Encoding uses the static store, so regist depends on init having run initTlvStore.
        byte[] buffer = TlvCodecUtil.encodeSignal(null, req, sTlvStore);
        HttpClientManager.getInstance().httpPostBody(httpAddress, buffer, new HttpClientManager.ResultCallback() {
            @Override
            public void onSuccess(Object t) {
                LogUtil.d(TAG, "regist success:" + t.toString());
                RegistResp resp = (RegistResp) t;

                // Room info must be stored before startTcpConnect, which reads host and port from
                // YayaRoomInfoStore, and before login, which reads token, role and names from it.
                YayaRoomInfoStore.getInstance().setAppId(mAppId);
                YayaRoomInfoStore.getInstance().setRoomId(roomId);
                YayaRoomInfoStore.getInstance().setUserId(userId);
                YayaRoomInfoStore.getInstance().setNickname(userName);
                YayaRoomInfoStore.getInstance().setType(type);
                YayaRoomInfoStore.getInstance().setExt(ext);

                YayaRoomInfoStore.getInstance().setToken(resp.getToken());
                YayaRoomInfoStore.getInstance().setHost(resp.getRoom_server());
                YayaRoomInfoStore.getInstance().setPort(resp.getRoom_port());
                YayaRoomInfoStore.getInstance().setRtmpUrl(resp.getRtmp_server());

                // Opening TCP leads to TcpConnectEvent, whose handler sends the actual login.
                startTcpConnect();

                // The role picks the RTMP side: a speaker initialises push to the server from the
                // reply, any other type initialises pull.
                if(type == LOGIN_TYPE_SPEAKER){
                    LogUtil.d(TAG, "init rtmp push...");
                    YvImSdk.YvAvMgrPushInit(0L, resp.getRtmp_server(), 10, 20, 50, 22050, 1, 16);
                }else{
                    LogUtil.d(TAG, "init rtmp pull...");
                    YvImSdk.YvAvMgrPullInit(0L, resp.getRtmp_server());
                }

                // Account details are recorded only after a successful registration.
                AccountInfo accountInfo = new AccountInfo(mAppId, roomId, userId, userName, type);
                YayaAccountStore.getInstance().putAccountInfo(accountInfo);
            }

            @Override
            public void onSuccess(String json) {
            }

            @Override
            public void onFailed(int errorCode, String errorReason) {
                if (mResponseListener != null) {
                    // A failed registration reports -1 as the third loginResp argument, and no TCP
                    // connection is opened.
                    mResponseListener.loginResp(errorCode, errorReason, -1);
                }
            }
        });
    }

    /**
     * 启动tcp连接
     */
    private void startTcpConnect() {
        // Host and port go into the config on every call, even when an existing connection is
        // reused.
        SysConfigFactory.getInstance().setTcpAddress(YayaRoomInfoStore.getInstance().getHost());
        SysConfigFactory.getInstance().setTcpPort(YayaRoomInfoStore.getInstance().getPort());

        // Connection and presenter are created only if absent, so a repeated registration keeps
        // the existing objects.
        if (mTcpConnection == null) {
            mTcpConnection = new TcpConnection();
            mTcpConnection.start();
        }

        if (mAccessPresenter == null) {
            mAccessPresenter = new AccessPresenter(mTcpConnection);
            mAccessPresenter.start();
        }
    }

    /**
     * Closes the connection and stops the presenter, nulling both so the next startTcpConnect
     * builds new ones.
     */
    private void stopTcpConnect() {
        if (mTcpConnection != null) {
            mTcpConnection.close(false);
            mTcpConnection = null;
        }

        if (mAccessPresenter != null) {
            mAccessPresenter.stop();
            mAccessPresenter = null;
        }
    }

    /**
     * tcp连接成功
     * 
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tcpConnectEvent(TcpConnectEvent event) {
        // A successful connect triggers login only while mIsLogin is true, i.e. after regist and
        // before a matching login reply.
        if (event.getResult() == 0 && mIsLogin) {
            login();
        }
    }

    /**
     * 登陆
     */
    private void login() {
        LogUtil.d(TAG, "login...");
        LoginInReq req = new LoginInReq();

        req.setAppId(mAppId);
        req.setRoomId(YayaRoomInfoStore.getInstance().getRoomId());
        req.setUserId(YayaRoomInfoStore.getInstance().getUserId());
        req.setToken(YayaRoomInfoStore.getInstance().getToken());
        req.setNicename(YayaRoomInfoStore.getInstance().getNickname());
        req.setRole(YayaRoomInfoStore.getInstance().getType());
        req.setExt(YayaRoomInfoStore.getInstance().getExt());

        // The id is kept in mLoginMsgId so loginResp can ignore replies to older login requests.
        mLoginMsgId = MidUtil.getMsgId();
        req.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(req), TlvUtil.getMsgCode(req), mLoginMsgId));

        // After a matched login reply mIsLogin is false, so a login re-sent by tcpReconnectEvent
        // arms no timeout response.
        if (mIsLogin) {
            LoginInResp resp = new LoginInResp(-1,
                    "\u4eb2\uff0c\u8bf7\u6c42\u6570\u636e\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5");
            // The timeout is keyed by the id cast to byte, which keeps the low 8 bits: an id of
            // 300 becomes 44.
            TimeoutUtil.createTimeoutEvent((byte) mLoginMsgId, resp);
        }

        EventBus.getDefault().post(req);
    }

    /**
     * 登陆响应
     * 
     * @param resp 响应类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void loginResp(LoginInResp resp) {
        // Replies without a header cannot be matched to a request and are dropped.
        if (resp == null || resp.getHeader() == null) {
            return;
        }

        // Only the reply to the latest login is handled, and only once: after this point mIsLogin
        // is false, so duplicates and replies to reconnect logins are ignored.
        if (mLoginMsgId != resp.getHeader().getMsgId() || !mIsLogin) {
            return;
        }
        mIsLogin = false;
        if (mResponseListener != null) {
            // A speaker always gets 0 as the third argument; other roles get the anchor-online
            // value from the reply.
            mResponseListener.loginResp(resp.getResult(), resp.getMsg(),
                    YayaRoomInfoStore.getInstance().getType() == LOGIN_TYPE_SPEAKER ? 0 : resp
                    .getAnchorOnlive());
        }

        // A refused or timed-out login starts no stream.
        if (resp.getResult() != 0) {
            return;
        }
        if( YayaRoomInfoStore.getInstance().getType() == LOGIN_TYPE_SPEAKER){
            LogUtil.d(TAG, "start rtmp push...");
            YvImSdk.startPush();
            sStartPush = true;
        }else{
            LogUtil.d(TAG, "start rtmp pull...");
            YvImSdk.startPull();
            sStartPull = true;
            // Pull and playback start together for a non-speaker; stopPlay later stops the pull
            // only.
            mPlayManager.startPlay();
        }
    }

    /**
     * Static, so they outlive destroy. stopAudio resets the one it stops.
     */
    public static boolean sStartPull = false;
    /**
     * Flags read by isPlaying and the start/stop guards below; they keep repeated start or stop
     * calls from reaching YvImSdk twice.
     */
    public static boolean sStartPush = false;

    /**
     * tcp重连
     * 
     * @param event 事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void tcpReconnectEvent(TcpReconnectEvent event) {
        // Unlike tcpConnectEvent, a reconnect sends a login whatever mIsLogin is; loginResp drops
        // its reply once mIsLogin is false.
        if (event.getResult() == 0) {
            login();
        }
    }

    /*****
     * 2、登出
     ****/
    @Override
    public void logout(String ext) {
        LoginOutReq req = new LoginOutReq();
        req.setAppId(mAppId);
        req.setRoomId(YayaRoomInfoStore.getInstance().getRoomId());
        req.setUserId(YayaRoomInfoStore.getInstance().getUserId());
        req.setNicename(YayaRoomInfoStore.getInstance().getNickname());
        req.setExt(ext);
        // Names and role come from YayaRoomInfoStore, so they reflect the last successful
        // registration.
        req.setRole(YayaRoomInfoStore.getInstance().getType());

        // Stored so logoutResp can match the reply to this request.
        mLogoutMsgId = MidUtil.getMsgId();
        req.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(req), TlvUtil.getMsgCode(req), mLogoutMsgId));

        LoginOutResp resp = new LoginOutResp(-1,
                "\u4eb2\uff0c\u8bf7\u6c42\u6570\u636e\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5");
        // The byte cast keeps only the low 8 bits of the id for the timeout key, as in login.
        TimeoutUtil.createTimeoutEvent((byte) mLogoutMsgId, resp);

        EventBus.getDefault().post(req);

        // Audio is stopped and released right after the request is posted, without waiting for the
        // server reply.
        stopAudio();
    }

    /**
     * 登出响应
     * 
     * @param resp 响应类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void logoutResp(LoginOutResp resp) {
        if (resp == null || resp.getHeader() == null) {
            return;
        }

        // The TCP connection is torn down only on a reply that matches the latest logout id; other
        // replies change nothing.
        if (mLogoutMsgId != resp.getHeader().getMsgId()) {
            return;
        }
        // The connection is closed before the listener is told, so the host already sees a closed
        // state when it handles the callback.
        stopTcpConnect();
        if (mResponseListener != null) {
            mResponseListener.logoutResp(resp.getResult(), resp.getMsg());
        }
    }

    /***
     * 3、发送文本消息
     ***/
    @Override
    public void sendMsg(String msgContent, String msgType, String requestEcho, String replyEcho) {
        SendMsgReq sendMsgReq = new SendMsgReq();
        sendMsgReq.setAppId(mAppId);
        sendMsgReq.setRoomId(YayaRoomInfoStore.getInstance().getRoomId());
        sendMsgReq.setUserId(YayaRoomInfoStore.getInstance().getUserId());
        sendMsgReq.setNicename(YayaRoomInfoStore.getInstance().getNickname());
        sendMsgReq.setMsg_type(msgType);
        sendMsgReq.setExt(requestEcho);
        sendMsgReq.setExt2(replyEcho);
        sendMsgReq.setPlayload(msgContent);

        // The id is local and not kept, so msgResp cannot tell which send a reply belongs to.
        int msgId = MidUtil.getMsgId();
        sendMsgReq.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(sendMsgReq), TlvUtil.getMsgCode(sendMsgReq), msgId));

        SendMsgResp resp = new SendMsgResp(-1,
                "\u4eb2\uff0c\u8bf7\u6c42\u6570\u636e\u8d85\u65f6\uff0c\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc\u8fde\u63a5");
        // Prepared reply carries result -1 and a fixed message; the timeout is keyed by the id
        // cast to byte.
        TimeoutUtil.createTimeoutEvent((byte) msgId, resp);

        EventBus.getDefault().post(sendMsgReq);

    }
    /**
     * 发送消息响应
     * 
     * @param resp 响应类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void msgResp(SendMsgResp resp) {
        // Every SendMsgResp posted on the bus is forwarded, with no check of its message id.
        if (mResponseListener != null) {
            mResponseListener.sendMsgResp(resp.getResult(), resp.getMsg());
        }
    }

    /**
     * 消息通知，按消息id去重。
     * 
     * @param notice 通知类
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void notifyMsg(MsgNotice notice) {
        // An id that is already present skips the listener, so a notice that arrives twice is
        // reported once.
        if(mMsgIds.get(notice.getMsgId()) == null){
            mMsgIds.put(notice.getMsgId(), notice.getMsgId());
            if (mResponseListener != null) {
                mResponseListener.messageNotify(notice);
            }
        }
        
        // Insertion order makes the first key the oldest, so the map never holds more than 100
        // ids: adding a 101st removes the earliest and leaves 100.
        if(mMsgIds.size() > 100){
            mMsgIds.remove(mMsgIds.keySet().iterator().next());
        }
    }
    /****
     * 4、查询房间用户数量
     ****/
    @Override
    public void queryRoomUserCount() {
        QueryRoomUserCountReq req = new QueryRoomUserCountReq();
        req.setAppId(mAppId);
        req.setRoomId(YayaRoomInfoStore.getInstance().getRoomId());

        int msgId = MidUtil.getMsgId();
        req.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(req), TlvUtil.getMsgCode(req), msgId));

        // The prepared reply is built with no arguments; its user count is whatever
        // QueryRoomUserCountResp defaults to.
        QueryRoomUserCountResp resp = new QueryRoomUserCountResp();
        TimeoutUtil.createTimeoutEvent((byte) msgId, resp);

        EventBus.getDefault().post(req);
    }

    /**
     * 房间人数通知
     * 
     * @param resp 响应
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void queryRoomUserCountResp(QueryRoomUserCountResp resp) {
        // Every count reply is forwarded without matching message ids.
        if (mResponseListener != null) {
            mResponseListener.queryRoomUserCountResp(resp.getUsers());
        }
    }

    /**
     * 开始拉流播放
     */
    @Override
    public void startPlay() {
        // Acts only for a listener whose pull is not already running, so repeated calls start pull
        // once.
        if(YayaRoomInfoStore.getInstance().getType() == LOGIN_TYPE_LISTENER && !sStartPull) {
            YvImSdk.startPull();
            sStartPull = true;
            LogUtil.d(TAG, "start pull...");
        }
    }

    /**
     * 停止拉流播放
     */
    @Override
    public void stopPlay() {
        // Stops the pull but does not release it; stopAudio does both.
        if(YayaRoomInfoStore.getInstance().getType() == LOGIN_TYPE_LISTENER && sStartPull) {
            YvImSdk.stopPull();
            sStartPull = false;
            LogUtil.d(TAG, "stop pull...");
        }
    }

    @Override
    public void startPush(){
        // Acts only for a speaker whose push is not already running.
        if(YayaRoomInfoStore.getInstance().getType() == LOGIN_TYPE_SPEAKER && !sStartPush) {
            YvImSdk.startPush();
            sStartPush = true;
            LogUtil.d(TAG, "start push...");
        }
    }

    @Override
    public void stopPush(){
        // Stops push without releasing it, leaving it ready for startPush.
        if(YayaRoomInfoStore.getInstance().getType() == LOGIN_TYPE_SPEAKER && sStartPush) {
            YvImSdk.stopPush();
            sStartPush = false;
            LogUtil.d(TAG, "stop push...");
        }
    }

    /**
     * 是否正在播放
     */
    @Override
    public boolean isPlaying(){
        // Reports the pull flag only, so for a speaker it says whether a pull is running, not
        // whether push is active.
        return sStartPull;
    }

    /**
     * 销毁
     */
    @Override
    public void destroy() {
        // Resetting the flag lets a later init run YvLoginInit again.
        mInitScript.set(false);
        // stopAudio reads the role from YayaRoomInfoStore, so it must run before that store is
        // destroyed below.
        stopAudio();
        if (mPlayManager != null) {
            mPlayManager.stopPlay();
        }
        YayaRoomInfoStore.getInstance().destroy();
        // The next getInstance builds a new instance; this one stays unregistered after the line
        // below.
        sInstance = null;
        stopTcpConnect();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 停止音频
     */
    private void stopAudio() {
        // The role decides which side to stop and release: a speaker ends push, any other type
        // ends pull.
        if(YayaRoomInfoStore.getInstance().getType() == LOGIN_TYPE_SPEAKER) {
            YvImSdk.stopPush();
            YvImSdk.releasePush();
            sStartPush = false;
        }else{
            YvImSdk.stopPull();
            YvImSdk.releasePull();
            sStartPull = false;
        }
    }

    /**
     * 是否打开日志开关
     */
    @Override
    public void setLogEnable(boolean isEnable) {
        LogUtil.setLogEnable(isEnable);
    }

    /**
     * 获取appId
     */
    @Override
    public String getAppId() {
        // Returns the app id stored at the last successful registration, not the one passed to
        // init.
        return YayaRoomInfoStore.getInstance().getAppId();
    }

    /**
     * 获取房间号
     */
    @Override
    public String getRoomId() {
        // Like the getters below, this reads YayaRoomInfoStore, which regist fills and destroy
        // clears.
        return YayaRoomInfoStore.getInstance().getRoomId();
    }

    /**
     * 获取用户Id
     */
    @Override
    public String getUserId() {
        return YayaRoomInfoStore.getInstance().getUserId();
    }

    /**
     * 获取用户Name
     */
    @Override
    public String getNickname() {
        return YayaRoomInfoStore.getInstance().getNickname();
    }
}

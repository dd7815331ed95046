/*
 * Bridges a Unity game to the voice-live SDK: Unity calls the YvVoiceSDK_ methods on the shared
 * instance, which forward to YayaVoiceLive, and the SDK reports back through the listener
 * callbacks here. Each callback builds a small JSON string and posts it to the main looper, where
 * UnitySendMessage delivers it to the observer object named at init, using one of the method-name
 * constants. Room details saved by YvVoiceSDK_userLoginWith are read later by
 * YvVoiceSDK_userLoginVoiceRoom, so those two must run in that order.
 */
package yaya.sdk.unity;

import android.os.Handler;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;
import com.fenberix.voicelive.sdk.VoiceLiveResponseListener;
import com.fenberix.voicelive.sdk.YayaVoiceLive;
import com.fenberix.voicelive.sdk.been.MsgNotice;
import com.fenberix.voicelive.sdk.util.LogUtil;

public class VoiceLiveUnity implements VoiceLiveResponseListener
{
    private static final String TAG = "VoiceLiveUnity";
    /**
     * Lazily created by getInstance; the constructor is private, so getInstance is the only way to
     * obtain an instance.
     */
    private static VoiceLiveUnity sInstance;
    /**
     * These four fields hold only what YvVoiceSDK_userLoginWith stored and stay null until it
     * runs.
     */
    private String sRoomId;
    private String sUserId;
    private String sUserName;
    private String sType;
    
    /**
     * Name of the Unity GameObject that receives every callback message; it is set by
     * YvVoiceSDK_Init and stays null before that.
     */
    private String observer;
    /**
     * Method names invoked on the observer object, one per kind of reply.
     */
    final String INITRESULT = "onYvVoiceLiveInitResult";
    final String REGISTRESP = "onYvVoiceLiveUserLoginResp";
    final String LOGINRESP = "onYvVoiceLiveRoomLoginResp";
    final String LOGOUTRESP = "onYvVoiceLiveRoomLogoutResp";
    final String SENDMSGRESP = "onYvVoiceLiveRoomSendMsgResp";
    final String NETMSGNOTIC = "onYvVoiceLiveRoomReceiveMsg";
    final String QUERYUSERS = "onYvVoiceLiveRoomQueryUsres";
    /**
     * Bound to the main looper, so every reply is delivered from the main thread in the order it
     * was posted.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private VoiceLiveUnity()
    {
        LogUtil.d(TAG, "VoiceLiveUnity()");
    }

    /**
     * Checks before and again inside the class lock, so two threads racing on first use build only
     * one instance.
     */
    public static VoiceLiveUnity getInstance()
    {
        if (sInstance == null)
        {
            synchronized (VoiceLiveUnity.class)
            {
                if (sInstance == null)
                {
                    sInstance = new VoiceLiveUnity();
                    LogUtil.d(TAG, "VoiceLiveUnity() sInstance");
                }
            }
        }
        return sInstance;
    }

    // Escapes a value for use inside a JSON string literal; null becomes "null".
    private static String escapeJson(Object value)
    {
        // String.valueOf turns null into the text null, which then appears as a quoted JSON
        // string, not a JSON null.
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            switch (c)
            {
                case '"':
                    sb.append("\\\"");
                    break;
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                case '\t':
                    sb.append("\\t");
                    break;
                default:
                    if (c < 0x20)
                    {
                        sb.append(String.format("\\u%04x", (int) c));
                    }
                    else
                    {
                        sb.append(c);
                    }
                    break;
            }
        }
        return sb.toString();
    }
    
    /**
     * Stores the observer before calling init, so initComplete can address its reply even if the
     * SDK answers at once.
     */
    public void YvVoiceSDK_Init(String appId, boolean autoflow, String observer) {
    	
    	LogUtil.d(TAG, "YvVoiceSDK_Init");
    	this.observer = observer;
    	YayaVoiceLive.getInstance().init(com.unity3d.player.UnityPlayer.currentActivity.getApplicationContext(), appId, autoflow, this);
	}

	

	/**
	 * Only saves the room details and reports success; the SDK is not contacted until
	 * YvVoiceSDK_userLoginVoiceRoom.
	 */
	public void YvVoiceSDK_userLoginWith(String appId, String roomId, String userId, String nickname, String type, String token) {
		LogUtil.d(TAG, "YvVoiceSDK_userLoginWith");
		sRoomId = roomId;
		sUserId = userId;
		sUserName = nickname;
		sType = type;
		// Always posts result 0, whatever the arguments were.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage(observer,REGISTRESP,"{\"result\":0,\"msg\":\"success\"}");
			}
		});
	}
	
	public void YvVoiceSDK_userLoginVoiceRoom(String appToken) {
		LogUtil.d(TAG, "YvVoiceSDK_userLoginVoiceRoom");
		// Integer.parseInt throws NumberFormatException if type was null or not a number, for
		// example when userLoginWith was never called.
		YayaVoiceLive.getInstance().login(sRoomId, sUserId, sUserName, Integer.parseInt(sType), appToken);
	}
	
	/**
	 * Same login as above, but all details are passed directly and nothing is stored in the
	 * fields.
	 */
	public void YvVoiceSDK_userLogin(String roomId, String userId, String nickname, int type, String appToken) {
		LogUtil.d(TAG, "YvVoiceSDK_userLogin");
		YayaVoiceLive.getInstance().login(roomId, userId, nickname, type, appToken);
	}

	public void YvVoiceSDK_userLogout(String reserve) {
		LogUtil.d(TAG, "YvVoiceSDK_userLogout");
		YayaVoiceLive.getInstance().logout(reserve);
	}

	/**
	 * The count arrives later through queryRoomUserCountResp, not as a return value.
	 */
	public void YvVoiceSDK_queryUsers() {
		LogUtil.d(TAG, "YvVoiceSDK_queryUsers");
		YayaVoiceLive.getInstance().queryRoomUserCount();
	}
	
	public void YvVoiceSDK_startPlay() {
		LogUtil.d(TAG, "YvVoiceSDK_startPlay");
		YayaVoiceLive.getInstance().startPlay();
	}

	public void YvVoiceSDK_stopPlay() {
		LogUtil.d(TAG, "YvVoiceSDK_stopPlay");
		YayaVoiceLive.getInstance().stopPlay();
	}
	
	/**
	 * Returns the SDK's answer on the caller's thread, unlike the callbacks, which are posted.
	 */
	public boolean YvVoiceSDK_isPlaying() {
		LogUtil.d(TAG, "YvVoiceSDK_isPlaying");
		return YayaVoiceLive.getInstance().isPlaying();
	}
	

	public void YvVoiceSDK_exit() {
		LogUtil.d(TAG, "YvVoiceSDK_exit");
		YayaVoiceLive.getInstance().destroy();
	}

	public void YvVoiceSDK_userSendVoiceRoomMessage(String msgId, String type, String ext, String msg) {
		LogUtil.d(TAG, "YvVoiceSDK_userSendVoiceRoomMessage");
		YayaVoiceLive.getInstance().sendMsg(msgId, type, ext, msg);
	}

	@Override
	public void initComplete()
	{
		LogUtil.d(TAG, "initComplete");
		// The message text is fixed: result 0 with an empty msg.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage(observer,INITRESULT,"{\"result\":0,\"msg\":\"\"}");
			}
		});
	}
	
	@Override
	public void loginResp(final int result, String msg0, int onlineNum)
	{
		LogUtil.d(TAG, "loginResp:" + result);
		// For example result 0, msg ok, 3 online gives {"result":0,"msg":"ok","anchorOnlive":3}.
		final String msg = "{\"result\":" + result + ",\"msg\":\"" + escapeJson(msg0) + "\",\"anchorOnlive\":" + onlineNum + "}";
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage(observer,LOGINRESP,msg);
			}
		});
	}
	
	@Override
	public void logoutResp(final int result, String msg0)
	{
		LogUtil.d(TAG, "logoutResp:" + result);
		final String msg = "{\"result\":" + result + ",\"msg\":\"" + escapeJson(msg0) + "\"}";
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage(observer,LOGOUTRESP,msg);
			}
		});
	}

	@Override
	public void messageNotify(MsgNotice notice)
	{
		LogUtil.d(TAG, "messageNotify:" + notice.getMsg_type() + "," + notice.getPlayload());
		// Every field is quoted, so numeric values also reach Unity as strings; notice must be
		// non-null, since the log line above already reads it.
		final String msg = "{\"roomId\":\""+escapeJson(notice.getRoomId())+"\"" +
				",\"userId\":\""+escapeJson(notice.getUserId())+"\"" +
				",\"nickname\":\""+escapeJson(notice.getNiceName())+"\"" +
				",\"appId\":\""+escapeJson(notice.getAppId())+"\"" +
				",\"msgId\":\""+escapeJson(notice.getMsgId())+"\"" +
				",\"payload\":\""+escapeJson(notice.getPlayload())+"\"" +
				",\"msg_type\":\""+escapeJson(notice.getMsg_type())+"\"" +
				",\"ext\":\""+escapeJson(notice.getExt())+"\"" +
				",\"ext2\":\""+escapeJson(notice.getExt2())+"\"}";
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage(observer,NETMSGNOTIC,msg);
			}
		});
	}

	@Override
	public void queryRoomUserCountResp(final long userCount)
	{
		LogUtil.d(TAG, "queryRoomUserCountResp:" + userCount);
		// The count stays unquoted, so it is a JSON number, for example {"users":12}.
		final String msg = "{\"users\":" + userCount + "}";
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage(observer,QUERYUSERS,msg);
			}
		});
	}

	@Override
	public void sendMsgResp(int result, String msg0)
	{
		LogUtil.d(TAG, "sendMsgResp:" + result);
		// Built before posting so the Runnable only captures the finished string.
		final String msg = "{\"result\":" + result + ",\"msg\":\"" + escapeJson(msg0) + "\"}";
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				UnityPlayer.UnitySendMessage(observer,SENDMSGRESP,msg);
			}
		});
	}

}

/*
 * Bridges Java and a native streaming library. Static native methods set up, feed, start, stop and
 * release an upstream push pipeline and a downstream pull pipeline, and the static start, stop and
 * release wrappers delegate to them. The two instance methods react to event codes. For push,
 * event 1 restarts pushing and event 2 switches to audio-only. For pull, audio and video buffers
 * go to the YayaDispatcherManager singleton, and an event restarts pulling only while
 * YayaVoiceLive.sStartPull is true.
 */
package com.fenberix.sdk;

import com.fenberix.voicelive.sdk.YayaVoiceLive;
import com.fenberix.voicelive.sdk.event.MessageEvent;
import com.fenberix.voicelive.sdk.event.YayaDispatcherManager;
import com.fenberix.voicelive.sdk.util.LogUtil;

public class YvImSdk {
	private static final String TAG = "YvImSdk";

	/**
	 * 上行线程状态回调函数
	 * 
	 * @param eventId
	 *            FTT_STATE_PUSH_CONNECT_OK = 1, // 连接成功
	 *            FTT_STATE_PUSH_CONNECT_LOST = 2, // 连接断开
	 * @param data
	 *            每个事件保留参数
	 * 
	 */
	public void YvAvMgrPushCallBackJava(int eventId, long data) {
		LogUtil.d(TAG, "YvAvMgrPushCallBackJava_type=" + eventId);
		// Event 1 (connect OK per the Javadoc) restarts the push by stopping it and then starting
		// it again; codes other than 1 and 2 are only logged.
		if (eventId == 1) {
			stopPush();
			startPush();

		} else if (eventId == 2) {
			YvAvMgrPushSetAudioOnly(true);
		}

	}

	/**
	 * 下行行数据拉取缓冲回调
	 * 
	 * @param type
	 *            YVAV_DATA_TYPE_PULL_AUDIO = 0, //音频类型 YVAV_DATA_TYPE_PULL_VIDEO = 1,
	 *            //视频类型 YVAV_DATA_TYPE_PULL_EVENT = 2 //事件状态类型
	 * @param data
	 *            数据缓存,必须马上拷贝出来；数据缓存获取后，不需要处理，回调函数释放该内存；事件状态类型，缓存首尾放置时间戳，如设置为
	 *            null，不需要处理释放该内存
	 * @param len
	 *            数据长度
	 * @param pts
	 *            数据显示时间戳
	 * @param flag
	 *            1视频关键帧
	 */
	public void YvAvMgrPullCallBackJava(int type, byte[] data, int len, long pts, long flag) {
		LogUtil.d(TAG, "YvAvMgrPullCallbackJava_type=" + type + "==len=" + len);
		if (type == 0 || type == 1) {
			// Audio (0) and video (1) buffers are wrapped with their type in a MessageEvent for
			// the dispatcher; len, pts and flag are not passed on.
			YayaDispatcherManager.getInstance().notifyMessage(new MessageEvent(type, data));
		} else if (type == 2) {
			// An event-state callback restarts pulling only when YayaVoiceLive.sStartPull is set,
			// so a pull that was never started stays stopped; other types are only logged.
			if (YayaVoiceLive.sStartPull) {
				stopPull();
				startPull();
			}
		}
	}

	public static native int YvAvMgrPushInit(long pMgr, String pUrl, int aSampleRate, int aChannels, int aBitrate, int vWidth, int vHeight, int vtBitrate);

	public static native int YvAvMgrPushInputPCM(byte[] pData, int dataLen, int size);

	public static native int YvAvMgrPushInputAAC(byte[] pData, int dataLen, int size);

	public static native int YvAvMgrPushInputH264(byte[] pData, int dataLen, int size);

	public static native void YvAvMgrPushSetAudioOnly(boolean state);

	public static native void YvAvMgrPushSetVideoOnly(boolean state);

	public static native void YvAvMgrPushStart();

	public static native void YvAvMgrPushStop();

	public static native void YvAvMgrPushRelease();

	public static native int YvAvMgrPullInit(long pMgr, String pUrl);

	public static native int YvAvMgrPullStart();

	public static native int YvAvMgrPullStop();

	public static native void YvAvMgrPullRelease();

	/** 开始推流 */
	public static void startPush() {
		YvAvMgrPushStart();
	}

	/** 关闭推流 */
	public static void stopPush() {
		YvAvMgrPushStop();
	}

	/** 释放推流 */
	public static void releasePush() {
		YvAvMgrPushRelease();
	}

	/** 开始拉流 */
	public static void startPull() {
		YvAvMgrPullStart();
	}

	/** 关闭拉流 */
	public static void stopPull() {
		YvAvMgrPullStop();
	}

	/** 释放拉流 */
	public static void releasePull() {
		YvAvMgrPullRelease();
	}

}

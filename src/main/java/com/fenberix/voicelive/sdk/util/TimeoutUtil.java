package com.fenberix.voicelive.sdk.util;

import android.os.Handler;
import android.os.Looper;

import com.fenberix.voicelive.sdk.constants.Constant;
import com.fenberix.voicelive.sdk.event.CheckReqTimeoutEvent;
import com.fenberix.voicelive.sdk.event.TimeoutEvent;
import com.fenberix.voicelive.sdk.tlv.TlvSignal;
import com.fenberix.voicelive.sdk.tlv.TlvUtil;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.greenrobot.eventbus.EventBus;

/**
 * 校验消息发送超时制
 * 1、无论发送什么请求，都需要保存其请求的seq+事件触发器，以及一个超时时间，暂时定义为5秒
 * 
 * 2、采用Handler延迟发送CheckReqTimeoutEvent事件来触发超时检测
 *   
 */
public class TimeoutUtil {
    /** 超时时间 ：5秒*/
    private static final long TIME_OUT_NUM = 5000L;
    
    /** Map<序列号，超时事件> */
    private static ConcurrentHashMap<Byte, TimeoutEvent> reqMap = new ConcurrentHashMap<Byte, TimeoutEvent>();
    
    /** 表示当前是否已经有一个待执行的超时检测 */
    private static AtomicBoolean checkThreadState = new AtomicBoolean(false);
    
    /** 记录当前请求记录数量 */
    private static AtomicInteger taskCount = new AtomicInteger(0);
    
    /** 间隔几毫秒进行定时任务校验 */
    public static final int checkReqTimeoutHeartbeatMillseconds = 5000;
    
    private static String TAG = "TimeoutUtil";
    
    /**
     * Bound to the main looper, so the delayed post runs on the main thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());
    
    /**
     * 为当前请求创建一个超时回调事件，同时并记录当前序列号与当前的信令
     * @param seqNum
     * @param signal
     */
    public static void createTimeoutEvent(Byte seqNum, TlvSignal signal) {
    	// The signal is marked as failed in advance, so it already carries the error if it times
    	// out.
    	signal.setResultCode(Constant.RESULT_TIMEOUT_CODE);
    	signal.setResultMsg(Constant.RESULT_TIMEOUT_MSG);
    	createTimeoutEvent(seqNum, signal, true);
    }
    
    
    /**
     * 为当前请求创建一个超时回调事件，同时并记录当前序列号与当前的信令
     * @param seqNum
     * @param signal
     * @param isRequestTime  该参数未使用
     */
    public static void createTimeoutEvent(byte seqNum, TlvSignal signal, boolean isRequestTime) {
    	// The header is rebuilt with seqNum, so the stored signal carries the same seq as its map
    	// key.
    	signal.setHeader(TlvUtil.buildHeader(TlvUtil.getModuleId(signal), TlvUtil.getMsgCode(signal), (int) seqNum));
    	// Keys are a single byte, so a reused seq replaces the earlier entry and is counted once;
    	// the deadline is now plus 5000 ms.
    	if (reqMap.put(seqNum, new TimeoutEvent(seqNum, System.currentTimeMillis()+TIME_OUT_NUM, signal)) == null)
    		taskCount.incrementAndGet();
    	// createTimeoutEvent()被调用时，则检查当前是否已经启动了超时检测，没有的话就进行超时检测
    	check();
    }
    
    
    /**
     * 移除某个请求的超时Event
     */
    public static void removeTimeoutEvent(Byte seqNum) {
    	// Only the caller that really removes the entry counts it down.
    	if(reqMap.remove(seqNum) != null)
    		taskCount.decrementAndGet();
    }
    
    
    /**
     * 获得超时事件
     * @return
     */
    public static Set<Map.Entry<Byte, TimeoutEvent>> getAllTimeout() {
        // Live view of the map; removing through it does not change taskCount.
        return reqMap.entrySet();
    }
	
	/**
	 * 启动超时事件检测
	 */
	private synchronized static void check() {
		// 如果当前有未完成的请求，并且当前没有待执行的检测，则进行超时检测
		if (taskCount.get() <= 0 || checkThreadState.get()) {
			// At most one delayed check is pending at a time; none is scheduled while nothing is
			// recorded.
			return;
		}
		
		synchronized (checkThreadState) {
			// 设置当前任务已经被启动
			checkThreadState.compareAndSet(false, true);
		}
		
		// 延迟一个心跳间隔后发送校验事件，对Map中的请求进行校验
		sHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// With no presenter subscribed (after a logout) nothing would call finish(), so
				// the check ends here and is re-armed while requests remain.
				if (!EventBus.getDefault().hasSubscriberForEvent(CheckReqTimeoutEvent.class)) {
					finish();
					return;
				}
				// The flag stays set after posting, so no further check is scheduled until the
				// presenter calls finish().
				EventBus.getDefault().post(new CheckReqTimeoutEvent());
			}
		}, checkReqTimeoutHeartbeatMillseconds);
	}
    

    /**
     * 一次检测处理完成时调用这个函数，表示本次检测已经结束
     */
    public synchronized static void finish() {
    	// The flag is cleared before check() runs, so a new check can be scheduled while tasks
    	// remain.
    	synchronized (checkThreadState) {
			// 标记当前检测已结束
			checkThreadState.set(false);
		}
    	
    	// 重新启动检测
    	check();
    }
    
}

/*
 * Supplies counters from two independent BackOffAtomicLong instances, each starting at zero so its
 * first value is 1, and derives a request key from a signal.
 */
package com.fenberix.voicelive.sdk.util;

import com.fenberix.voicelive.sdk.tlv.TlvSignal;
import com.fenberix.voicelive.sdk.tlv.TlvUtil;

/**
 * 序列号获取工具
 * 
 *
 */
public class SeqUtil {
	
	/** 原子序列ID，确保并发情况下序列号的唯一性 */
	private static BackOffAtomicLong atomicLong = new BackOffAtomicLong();
	
	private static BackOffAtomicLong atomicThreadNoLong = new BackOffAtomicLong();
	
	/**
     * 获得唯一的序列号
     * 
     * @return
     */
    public static long getSeqNum() {
    	return atomicLong.incrementAndGet();
    }  
    
    
    /**
     * 获得唯一的线程名称后缀
     * 
     * @return
     */
    public static long getThreadNo() {
    	return atomicThreadNoLong.incrementAndGet();
    }  
    
    /**
     * moduleId和msgId相乘作为客户端发送接口序列号
     * @param signal
     * @return
     */
    public static Long getSeqNum(TlvSignal signal) {
    	// Multiplies the two int values before widening to long; for example 3 and 4 give 12.
    	return (long)(TlvUtil.getModuleId(signal)*TlvUtil.getMsgCode(signal));
    }

}

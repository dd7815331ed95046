package com.prinodor.cdn;

import android.util.Log;

public class CdnLog {
	/** 是否启用了日志 */
	static boolean enable;
	
	/**
	 * 记录日志v
	 * @param tag 标签
	 * @param msg 日志内容
	 */
	public static void v(String tag,String msg){
		if(!enable)return;
		Log.v(tag, msg);
	}
	/**
	 * 记录日志d
	 * @param tag 标签
	 * @param msg 日志内容
	 */
	public static void d(String tag,String msg){
		if(!enable)return;
		Log.d(tag, msg);
	}
	/**
	 * 记录日志i
	 * @param tag 标签
	 * @param msg 日志内容
	 */
	public static void i(String tag,String msg){
		if(!enable)return;
		Log.i(tag, msg);
	}
	/**
	 * 记录日志w
	 * @param tag 标签
	 * @param msg 日志内容
	 */
	public static void w(String tag,String msg){
		if(!enable)return;
		Log.w(tag, msg);
	}
	/**
	 * 记录日志e
	 * @param tag 标签
	 * @param msg 日志内容
	 */
	public static void e(String tag,String msg){
		if(!enable)return;
		Log.e(tag, msg);
	}
}

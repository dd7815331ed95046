/*
 * Gates Android logging behind a global switch and a level from 0 to 5, where each method prints
 * only if the level exceeds its own threshold.
 */
package com.fenberix.voicelive.sdk.util;

import android.util.Log;

public class LogUtil {
	
	private static boolean sEnable = true;
	// 日志输出级别,初始化为最高，数值越大,输出的信息更详细
	private static int sLogLevel = 5;

	/**
	 * 是否打印日志
	 * 默认开启状态
	 */
	public static void setLogEnable(boolean enable) {
		sEnable = enable;
	}
	
	/**
	 * 设置日志输出级别
	 * 级别为0时，相当于关闭日志功能
	 * 级别为1~5，值越小输出的日志越少
	 * 默认为最高级别(5)
	 */
	public static void setLogLevel(int level) {
		// Levels outside 0 to 5 fall back to 5; for example level 3 keeps i, w and e output and
		// drops v and d.
		switch(level){
		case 0:
			setLogEnable(false);
			sLogLevel = level;
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			setLogEnable(true);
			sLogLevel = level;
			break;
		default:
			setLogEnable(true);
			sLogLevel = 5;		// 默认为打开所有日志输出
			break;
		}
	}

	public static void v(String tag, String msg) {
		if (sEnable && sLogLevel>4) {
			// Concatenating with an empty string turns a null message into the text null.
			Log.v(tag, "" + msg);
		}
	}

	public static void d(String tag, String msg) {
		if (sEnable && sLogLevel>3) {
			Log.d(tag, "" + msg);
		}
	}

	public static void i(String tag, String msg) {
		if (sEnable && sLogLevel>2) {
			Log.i(tag, "" + msg);
		}
	}

	public static void w(String tag, String msg) {
		if (sEnable && sLogLevel>1) {
			Log.w(tag, "" + msg);
		}
	}

	public static void e(String tag, String msg) {
		if (sEnable && sLogLevel>0) {
			Log.e(tag, "" + msg);
		}
	}
}

/*
 * Filters Android log output under one tag by a single static level shared by all callers. d
 * prints only at DEBUG, w prints at DEBUG or WARNING, and e prints at any level except CLOSE.
 */
package com.qz.sdk.log;

import android.util.Log;

public class GameLog {
	public final static String Log_TAG = "Unity_SDK";
	private static LogLevel m_logLevel = LogLevel.DEBUG;

	public static void setLogLevel(String LogLevelName)
	{
		try
		{
			GameLog.w(String.format("**** setLogLevel. old:(%s), taraget:(%s)", m_logLevel, LogLevelName));
			// Enum.valueOf throws on an unknown or null name, and the catch then keeps the old
			// level. The warning above is logged before the change, so it shows only if the old
			// level allows w.
			m_logLevel  = Enum.valueOf(LogLevel.class, LogLevelName);
		}
		
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	public  static  void setLogLevel(LogLevel logLevel)
	{
		m_logLevel  = logLevel;
	}
	
	public static void d(String msg) 
	{
		if(m_logLevel == LogLevel.DEBUG)
			Log.d(Log_TAG, msg);

	}
	
	public static void w(String msg)
	{
		if(m_logLevel == LogLevel.DEBUG 
				|| m_logLevel == LogLevel.WARNING)
			Log.w(Log_TAG, msg);
	}

	
	public static void e(String msg)
	{
		if(m_logLevel != LogLevel.CLOSE)
			Log.e(Log_TAG, msg);
	}
	public static LogLevel getLogLevel()
	{
		return m_logLevel;
	}

}

/*
 * Starts, stops and schedules AlarmManager alarms that send an intent with the given action to a
 * component class, either as a broadcast or as a service start. Each stop method rebuilds the same
 * intent with request code 0 so the system matches it to the pending intent its start method
 * registered, and cancels that alarm. Times are in milliseconds.
 */
package com.fenberix.voicelive.sdk.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class SecheduleUtil {
	
	private static String TAG = "SecheduleUtil";

	public static void startPollingBroadcast(Context context,Class<?> cls,String action, long time) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		// Shares its intent and request code with secheduleBroadcast, so for the same class and
		// action either call replaces the other's alarm.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// RTC does not wake the device; the first alarm is due now, then every time milliseconds,
		// e.g. 60000 for once a minute.
		manager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), time, sender); // 指定时间间隔
	}

	public static void stopPollingBroadcast(Context context,Class<?> cls,String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		manager.cancel(sender);
	}
	
	public static void secheduleBroadcast(Context context,Class<?> cls,String action, long time){
		Log.d(TAG, "secheduleBroadcast action:"+action);
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// One-shot wakeup alarm; for example time 5000 fires about five seconds from now.
		manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+time, sender);
	}

	public static void startPollingService(Context context,Class<?> cls,String action, long time) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		PendingIntent sender = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		manager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), time, sender); // 指定时间间隔
	}

	public static void stopPollingService(Context context,Class<?> cls,String action) {
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		PendingIntent sender = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		manager.cancel(sender);
	}
	 
}

/*
 * Integer keys 0 and 1 for registering dispatchers by kind of live stream.
 */
package com.fenberix.voicelive.sdk.event;

public interface DispatcherType {
	//语音直播
	public final int TYPE_LIVE_VOICE = 0;
	//视频直播
	public final int TYPE_LIVE_VIDEO = 1;
}

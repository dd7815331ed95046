/*
 * Stand-in for Unity's player (the engine is not part of this project). It keeps the current
 * activity and logs every message that the Java side sends to a Unity object, under the log tag
 * "Unity" as "object|method|message".
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "Unity";

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "|" + method + "|" + message);
    }
}

/*
 * Stand-in for the voice IM library's start-up hook (a closed library, not rebuilt): it only
 * logs the app id that the voice SDK starts with.
 */
package com.fenberix.im.sdk.lib;

import android.content.Context;
import android.util.Log;

public class YvLoginInit {
    public static void initApplicationOnCreate(Context context, String appId) {
        Log.i("YvLoginInit", "initApplicationOnCreate " + appId + " " + context.getPackageName());
    }
}

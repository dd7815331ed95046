/*
 * Wraps android.util.Log so every level does nothing until the package-private enable flag is set
 * to true; the flag starts false, so nothing is logged unless code in the same package turns it
 * on.
 */
package com.prinodor.cdns;

import android.util.Log;

public class CdnLog {
    static boolean enable;

    public static void v(String tag, String msg) {
        if (!enable) return;
        Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        if (!enable) return;
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        if (!enable) return;
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (!enable) return;
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        if (!enable) return;
        Log.e(tag, msg);
    }
}

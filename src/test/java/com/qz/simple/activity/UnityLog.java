/*
 * Reads back what tests need from Robolectric's captured log: the messages sent to Unity, picked
 * out by method, and the raw lines of any tag.
 */
package com.qz.simple.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Unity's side as the stand-in logs it: "object|method|message" lines. */
public final class UnityLog {
    private UnityLog() {
    }

    /**
     * Splits each Unity line into at most three parts, so a message that itself contains '|' stays
     * whole. Returns the message parts for one method, in logged order.
     */
    public static List<String> messages(String method) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            String[] parts = item.msg.split("\\|", 3);
            if (parts[1].equals(method)) {
                found.add(parts[2]);
            }
        }
        return found;
    }

    /**
     * Returns a new list on every call, so callers may filter it in place.
     */
    public static List<String> logs(String tag) {
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            found.add(item.msg);
        }
        return found;
    }

    /** Idles the main looper (advancing its clock) until method has been sent count times. */
    public static List<String> await(String method, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (messages(method).size() < count && System.currentTimeMillis() < end) {
            // Each round advances looper time by 200 ms and sleeps 20 ms of real time so
            // background threads can post. On timeout the method returns whatever arrived, which
            // may be fewer than count.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(20);
        }
        return messages(method);
    }
}

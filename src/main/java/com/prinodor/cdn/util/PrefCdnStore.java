/*
 * Persists the CDN host list as one '|'-joined string in a private SharedPreferences file for
 * CdnStore. setCdnHosts encodes the list and saves it with apply, and getCdnHosts reads the string
 * and splits it back. Both run under a lock object held per instance. get returns a new instance
 * on each call, so separate instances do not share that lock.
 */
package com.prinodor.cdn.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinodor.cdn.CdnLog;
import com.prinodor.cdn.CdnStore;

import java.util.ArrayList;
import java.util.List;

public class PrefCdnStore implements CdnStore {
    private static final String TAG = "PrefCdnStore";

    private static final String PREF_NAME = "yaya_cdn";
    private static final String KEY_ACCESS = "dns_access";

    private SharedPreferences mPref;
    private final Object readLock = new Object();

    public static CdnStore get(Context context) {
        return new PrefCdnStore(context);
    }

    private PrefCdnStore(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public List<String> getCdnHosts() {
        List<String> data;
        synchronized (readLock) {
            data = decodeCdn(mPref.getString(KEY_ACCESS, null));
        }
        return data;
    }

    @Override
    public void setCdnHosts(List<String> hosts) {
        String buf = encodeCdn(hosts);
        CdnLog.d(TAG, "save: " + buf);
        synchronized (readLock) {
            // apply updates memory at once and writes to disk in the background, so a following
            // getCdnHosts already sees the new value.
            mPref.edit().putString(KEY_ACCESS, buf).apply();
        }
    }

    private static List<String> decodeCdn(String buf) {
        List<String> values = new ArrayList<>();
        if (!TextUtils.isEmpty(buf)) {
            // split takes a regex, hence the escaped pipe; empty pieces from doubled separators
            // are skipped, so "a||b" gives [a, b].
            String[] strs = buf.split("\\|");
            for (String str : strs) {
                if (!TextUtils.isEmpty(str)) {
                    values.add(str);
                }
            }
        }
        return values;
    }

    private static String encodeCdn(List<String> data) {
        if (data == null) {
            return "";
        }
        int length = data.size();
        if (length == 0) {
            return "";
        }
        StringBuilder aBuilder = new StringBuilder();
        for (int i = 0; i < length - 1; i++) {
            aBuilder.append(data.get(i));
            aBuilder.append("|");
        }
        aBuilder.append(data.get(length - 1));
        return aBuilder.toString();
    }
}

/*
 * Implements CdnStore by keeping a host list in private SharedPreferences as one pipe-joined
 * string under a single key. setCdnHosts joins the list and writes it with apply, and getCdnHosts
 * reads it back and splits it, dropping empty pieces. A per-instance lock orders reads against
 * writes, and get makes a new instance on each call.
 */
package com.prinodor.cdns.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.prinodor.cdns.CdnLog;
import com.prinodor.cdns.CdnStore;

import java.util.ArrayList;
import java.util.List;

public class PrefCdnStore implements CdnStore{

    private static final String TAG = "PrefCdnStore";

    private static final String PREF_NAME = "yaya_cdn";

    private static final String KEY_ACCESS = "dns_access";

    private SharedPreferences mPref;
    private final Object readLock = new Object();

    public static CdnStore get(Context context){
        return new PrefCdnStore(context);
    }

    private PrefCdnStore(Context context){
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public List<String> getCdnHosts() {
        synchronized (readLock) {
            String data = mPref.getString(KEY_ACCESS, null);
            return decodeCdn(data);
        }
    }

    @Override
    public void setCdnHosts(List<String> hosts) {
        String data = encodeCdn(hosts);
        CdnLog.d(TAG, "save: " + data);

        synchronized (readLock) {
            mPref.edit().putString(KEY_ACCESS, data).apply();
        }
    }

    private static List<String> decodeCdn(String str) {
        List<String> list = new ArrayList<>();

        // A missing or empty stored value yields an empty list.
        if (TextUtils.isEmpty(str)) {
            return list;
        }

        // The pipe is escaped because split takes a regex; e.g. "a||b" gives [a, b] once empty
        // pieces are skipped.
        String[] arr = str.split("\\|");

        for (String s : arr) {
            if (!TextUtils.isEmpty(s)) {
                list.add(s);
            }
        }

        return list;
    }

    /**
     * A null or empty list encodes to an empty string, which decodeCdn reads back as an empty
     * list; [a, b] gives "a|b".
     */
    private static String encodeCdn(List<String> list) {
        if (null == list) {
            return "";
        }

        int size = list.size();

        if (size == 0) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size - 1; i++) {
            sb.append(list.get(i));
            sb.append("|");
        }
        sb.append(list.get(size - 1));

        return sb.toString();
    }

}

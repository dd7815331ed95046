/*
 * Process-wide holder for the current AccountInfo, reached through a lazily created singleton;
 * putAccountInfo replaces the stored object, getAccountInfo returns the latest one, and clear sets
 * it back to null.
 */
package com.fenberix.voicelive.sdk.account;

/**
 * 账号信息管理
 */
public class YayaAccountStore implements AccountStore {

    private static final String TAG = YayaAccountStore.class.getSimpleName();
    private static YayaAccountStore sYayaAccountStore;
    private AccountInfo mAccountInfo;

    private YayaAccountStore() {

    }

    /**
     * The outer null test skips the lock once the instance exists, and the inner test inside the
     * lock stops two threads racing here from each building an instance.
     */
    public static YayaAccountStore getInstance() {
        if (sYayaAccountStore == null) {
            synchronized (YayaAccountStore.class) {
                if (sYayaAccountStore == null) {
                    sYayaAccountStore = new YayaAccountStore();
                }
            }
        }
        return sYayaAccountStore;
    }

    @Override
    public void putAccountInfo(AccountInfo info) {
        mAccountInfo = info;
    }

    @Override
    public AccountInfo getAccountInfo() {
        return mAccountInfo;
    }

    @Override
    public void clear() {
        mAccountInfo = null;
    }
}

/*
 * Contract for holding one AccountInfo: store it, read it back, or clear it.
 */
package com.fenberix.voicelive.sdk.account;

/**
 * 描述:账号信息接口
 */
public interface AccountStore {

    public void putAccountInfo(AccountInfo info);

    public AccountInfo getAccountInfo();

    public void clear();


}

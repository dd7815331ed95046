/*
 * Stand-in for the channel SDK's signed-in user.
 */
package com.brsdk.android.bean;

public class BRSdkUser {
    private final String uid;

    public BRSdkUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }
}

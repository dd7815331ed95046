/*
 * Stand-in for the channel SDK (sign-in and billing are not rebuilt). Every call is logged under
 * the tag "BRSdk" and answered on the main thread: protocol, init, login (a guest uid kept for
 * the process), logout, exit and role report succeed; a payment is never made, so pay answers
 * fail (unpaid).
 */
package com.brsdk.android.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.brsdk.android.bean.BRSdkPay;
import com.brsdk.android.bean.BRSdkRole;
import com.brsdk.android.bean.BRSdkState;
import com.brsdk.android.bean.BRSdkUser;
import com.brsdk.android.event.BREventListener;

import java.util.UUID;

public class BRSdkApi {
    public static final String TAG = "BRSdk";
    private static final BRSdkApi INSTANCE = new BRSdkApi();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String guestUid = "guest-" + UUID.randomUUID().toString().substring(0, 8);
    private BREventListener listener;

    public static BRSdkApi getInstance() {
        return INSTANCE;
    }

    public void setEventListener(BREventListener listener) {
        this.listener = listener;
    }

    private static BRSdkState ok() {
        return new BRSdkState(BRSdkState.Code.success, "success");
    }

    private void answer(String call, Runnable callback) {
        Log.i(TAG, call);
        if (listener != null) {
            handler.post(callback);
        }
    }

    public void onProtocol() {
        answer("protocol", () -> listener.onProtocolEnd(ok()));
    }

    public void onInit() {
        answer("init", () -> listener.onInitFinished(ok()));
    }

    public void onLogin() {
        answer("login " + guestUid, () -> listener.onLoginFinished(ok(), new BRSdkUser(guestUid)));
    }

    public void onLogout() {
        answer("logout", () -> listener.onLogoutFinished(ok()));
    }

    public void onExit() {
        answer("exit", () -> listener.onExitFinished(ok()));
    }

    public void onPay(BRSdkPay pay) {
        answer("pay " + pay, () -> listener.onPayFinished(new BRSdkState(BRSdkState.Code.fail, "unpaid"), pay));
    }

    public void onUpRole(BRSdkRole role) {
        answer("upRole " + role, () -> listener.onUpRoleFinished(ok(), role));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(TAG, "activityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i(TAG, "permissionsResult " + requestCode);
    }
}

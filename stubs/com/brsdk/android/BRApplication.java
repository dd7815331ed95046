/*
 * Stand-in for the channel SDK's application class (sign-in and billing are not rebuilt).
 */
package com.brsdk.android;

import android.app.Application;
import android.util.Log;

public class BRApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("BRSdk", "application created");
    }
}

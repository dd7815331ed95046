/*
 * Application class that runs only the BRApplication base startup.
 */
package com.qz.simple.activity;

import com.brsdk.android.BRApplication;

public class GameApp extends BRApplication {

	@Override
	public void onCreate() {
		super.onCreate();

	}

}

/*
 * Unity player activity that passes each lifecycle and system callback to the shared SdkSupport
 * instance. SDK startup therefore begins in onCreate, and activity and permission results reach
 * BRSdkApi. Through UnityCallback, Unity is told when the activity is created and again when it is
 * destroyed.
 */
package com.qz.simple.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.galvidex.sdk.util.UnityCallback;
import com.qz.sdk.log.GameLog;
import com.unity3d.player.UnityPlayerActivity;

public class SimpleActivity extends UnityPlayerActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// super.onCreate runs first so the activity is ready before SdkSupport posts init work to
		// its UI thread.
		super.onCreate(savedInstanceState);
		SdkSupport.getInstance().onCreate(this);
		UnityCallback.onActivityCreate("");
	}

	@Override
	public void onBackPressed() {
		SdkSupport.getInstance().onBackPressed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SdkSupport.getInstance().onPause(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SdkSupport.getInstance().onRestart(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		SdkSupport.getInstance().onStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkSupport.getInstance().onResume(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SdkSupport.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SdkSupport.getInstance().onStop(this);
	}

	@Override
	protected void onDestroy() {
		GameLog.d("Sdk Destroy.");
		super.onDestroy();
		SdkSupport.getInstance().onDestroy(this);
		// Unity receives onExit on every destroy, not only after a successful SDK exit callback.
		UnityCallback.onExit("");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SdkSupport.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		SdkSupport.getInstance().onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		SdkSupport.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}

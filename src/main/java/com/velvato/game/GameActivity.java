/*
 * Runs the Unity game's activity: on creation it publishes itself in the static This and builds
 * one GameSDKTencent. Each later lifecycle step, new intent and activity result goes to that SDK
 * object after the superclass has handled it. getMetaValue reads manifest meta-data through This,
 * so it works only after onCreate has run.
 */
package com.velvato.game;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;
import com.velvato.game.sdks.GameSDKInterface;
import com.velvato.game.sdks.GameSDKTencent;

public class GameActivity extends UnityPlayerActivity {

	/**
	 * Null until onCreate runs; getMetaValue dereferences it, so calling that earlier throws
	 * NullPointerException.
	 */
	public static GameActivity This;
	public GameSDKInterface sdk;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before the SDK object is built and init2 runs, so anything reached from init2
		// through This finds this activity.
		This = this;
		sdk = new GameSDKTencent();
		sdk.init2();
	}

	/**
	 * The application's meta-data value of that name as text, or null when it has none. aapt
	 * stores an all-digit value as a number, so the value is not read with getString.
	 */
	public static String getMetaValue(String name) {
		try {
			ApplicationInfo info = This.getPackageManager().getApplicationInfo(
					This.getPackageName(), PackageManager.GET_META_DATA);
			// metaData is null when the manifest declares no meta-data, and a name that is not
			// there also gives null.
			Object value = info.metaData == null ? null : info.metaData.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("Unity", "getMetaValue:" + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		sdk.onNewIntent(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		sdk.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		sdk.restart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		sdk.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		sdk.pause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdk.stop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sdk.destroy();
	}
}

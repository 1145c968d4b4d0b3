package com.velvato.game.sdks;

import android.content.Intent;

/**
 * The jobs that Unity's scripts call through GameActivity.This.sdk, and the activity's life that
 * GameActivity hands on.
 */
public abstract class GameSDKInterface {

	public abstract void init();

	public abstract void init2();

	public abstract void login();

	public abstract void auth(String data);

	public abstract void pay(String data);

	public abstract void logout();

	public abstract void setUid(String id);

	public abstract void userCenter();

	public abstract void onNewIntent(Intent intent);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void restart();

	public abstract void resume();

	public abstract void pause();

	public abstract void stop();

	public abstract void destroy();
}

/*
 * Receives the platform SDK's login, share and wakeup results and turns them into calls on a
 * shared GameSDKTencent. The constructor must run first, because the login and wakeup handlers
 * read the static gameSdk it stores, and it needs GameActivity.This already set. Login results end
 * in letUserLogin or letUserLogout, wakeup results mostly do, and share results are only logged.
 */
package com.tencent.tmgp.dz;

import java.util.Iterator;

import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.velvato.game.GameActivity;
import com.velvato.game.sdks.GameSDKTencent;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.TokenRet;
import com.tencent.msdk.api.WGPlatformObserver;
import com.tencent.msdk.api.WakeupRet;
import com.tencent.msdk.tools.Logger;

public class MsdkCallback implements WGPlatformObserver {

	public static final String LOCAL_ACTION = "com.tencent.tmgp.dz";
	public static GameSDKTencent gameSdk;
	private static LocalBroadcastManager lbm;

	/**
	 * Static assignment means the latest constructed callback's sdk serves all callbacks.
	 */
	public MsdkCallback(GameSDKTencent sdk) {
		MsdkCallback.gameSdk = sdk;
		lbm = LocalBroadcastManager.getInstance(GameActivity.This
				.getApplicationContext());
	}

	@Override
	public void OnLoginNotify(LoginRet ret) {

		Log.d("Unity", "called");

		Log.d("Unity", "ret.flag" + ret.flag);
		gameSdk.stopCheckTimer();
		switch (ret.flag) {
		case 1004:
			Toast.makeText(GameActivity.This, "未安装QQ客户端", Toast.LENGTH_LONG)
					.show();
			gameSdk.stopWaiting();
			gameSdk.letUserLogout();
			break;
		case 2000:
			// No break: flag 2000 shows its toast, then falls through to default's stopWaiting and
			// letUserLogout.
			Toast.makeText(GameActivity.This, "未安装微信客户端", Toast.LENGTH_LONG)
					.show();
		case -2:
		case 2001:
		case 2002:
		case 2004:

			Logger.d(ret.desc);
		default:
			gameSdk.stopWaiting();
			gameSdk.letUserLogout();
			break;
		// 登录成功
		case 0:
		case 2005:
			// Success path for flags 0 and 2005; the platform is stored statically before
			// letUserLogin runs.
			gameSdk.stopWaiting();

			GameSDKTencent.platform = ret.platform;

			Iterator<TokenRet> it = ret.token.iterator();
			while (it.hasNext()) {
				TokenRet tr = it.next();
				switch (tr.type) {
				case 3: {
					String value = tr.value;
					long expiration = tr.expiration;
					break;
				}
				case 5: {
					String value = tr.value;
					long expiration = tr.expiration;
					break;
				}
				}
			}

			gameSdk.letUserLogin();
		}

	}

	public void OnShareNotify(ShareRet ret) {
		Log.d("Unity", "called");
		// msg stays empty for 1001, 1003 and 1004, so an empty line is logged.
		String msg = "";
		switch (ret.flag) {
		case 0:
			msg = "Share success\n" + ret.toString();
			break;
		case 1001:
		case 1003:
		case 1004:
			break;
		default:
			Log.d("Unity", ret.desc);
			msg = "Share faild: \n" + ret.toString();
			break;
		}
		Log.d("Unity", msg);
	}

	// 游戏从后台被拉起时的回调
	@Override
	public void OnWakeupNotify(WakeupRet ret) {
		Log.d("Unity", "called");
		Log.d("Unity", ret.toString() + ":flag:" + ret.flag);
		Log.d("Unity", ret.toString() + "desc:" + ret.desc);
		Log.d("Unity", ret.toString() + "platform:" + ret.platform);

		// Platform is stored for every wakeup flag, before the flag is checked.
		GameSDKTencent.platform = ret.platform;

		if (0 == ret.flag || 3004 == ret.flag) {
			// 登陆成功
			Log.d("Unity", "login success flag:" + ret.flag);

			gameSdk.letUserLogin();
		} else if (3002 == ret.flag) {
			// 不做处理
		} else if (ret.flag == 3003) {
			// 不同帐号异常
			Log.d("Unity", "diff account");

			gameSdk.showDiffLogin();

		} else if (ret.flag == 3001) {
			// 需要重新登陆
			Log.d("Unity", "need login");
			gameSdk.letUserLogout();
		} else {
			// 登陆失败

			Log.d("Unity", "logout");
			// Any flag not listed above, such as an unknown code, also logs the user out.
			gameSdk.letUserLogout();
		}
	}
}

// Stand-in for Tencent MSDK's WGPlatform (QQ and WeChat sign-in, a service not rebuilt). It keeps
// the signed-in account (the login record) in memory. A platform's client answers with an account
// in its intent's extras, named by the EXTRA_ constants; tokens go in EXTRA_TOKEN plus their type.
// Notifications reach the observer later, on the main thread.
package com.tencent.msdk.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.consts.EPlatform;

public class WGPlatform {
	public static final String EXTRA_PLATFORM = "msdk_platform";
	public static final String EXTRA_OPEN_ID = "msdk_open_id";
	public static final String EXTRA_PF = "msdk_pf";
	public static final String EXTRA_PF_KEY = "msdk_pf_key";
	public static final String EXTRA_TOKEN = "msdk_token_";
	public static final String EXTRA_FROM_HALL = "msdk_from_hall";
	private static final int LOGIN_REQUEST = 0x4d53;

	private static Activity activity;
	private static WGPlatformObserver observer;
	private static LoginRet record;
	private static LoginRet otherAccount;
	private static boolean loginWaiting;

	public static void Initialized(Activity game, MsdkBaseInfo info) {
		activity = game;
		WeGame.getInstance().offerId = info.offerId;
	}

	public static boolean IsDifferentActivity(Activity game) {
		return activity != null && activity != game && !activity.isFinishing()
				&& !activity.isDestroyed();
	}

	public static void onDestory(Activity game) {
		if (activity == game) {
			activity = null;
		}
	}

	public static void WGSetObserver(WGPlatformObserver o) {
		observer = o;
	}

	public static void WGSetPermission(int permissions) {
	}

	public static void onRestart() {
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onStop() {
	}

	/** Starts the platform's client, whose answer comes through onActivityResult or handleCallback. */
	public static void WGLogin(EPlatform platform) {
		boolean qq = platform == EPlatform.ePlatform_QQ;
		String client = qq ? "com.tencent.mobileqq" : "com.tencent.mm";
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(client);
		if (launch == null) {
			LoginRet ret = new LoginRet();
			ret.flag = qq ? 1004 : 2000;
			ret.platform = platform.val();
			ret.desc = client + " is not installed";
			notifyLogin(ret);
			return;
		}
		loginWaiting = true;
		activity.startActivityForResult(launch, LOGIN_REQUEST);
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		handleCallback(data);
	}

	/** An answer to a waiting login, or else a wake-up by a platform; without an account, nothing. */
	public static void handleCallback(Intent intent) {
		if (intent == null || !intent.hasExtra(EXTRA_OPEN_ID)) {
			return;
		}
		LoginRet account = new LoginRet();
		account.platform = intent.getIntExtra(EXTRA_PLATFORM, 0);
		account.open_id = intent.getStringExtra(EXTRA_OPEN_ID);
		account.pf = intent.getStringExtra(EXTRA_PF);
		account.pf_key = intent.getStringExtra(EXTRA_PF_KEY);
		for (String key : intent.getExtras().keySet()) {
			if (key.startsWith(EXTRA_TOKEN)) {
				TokenRet tr = new TokenRet();
				tr.type = Integer.parseInt(key.substring(EXTRA_TOKEN.length()));
				tr.value = intent.getStringExtra(key);
				account.token.add(tr);
			}
		}
		if (loginWaiting) {
			loginWaiting = false;
			record = account;
			notifyLogin(loginRecord());
		} else if (record == null || record.open_id.equals(account.open_id)) {
			record = account;
			notifyWakeup(0, account.platform);
		} else {
			otherAccount = account;
			notifyWakeup(3003, account.platform);
		}
	}

	public static boolean wakeUpFromHall(Intent intent) {
		return intent != null && intent.getBooleanExtra(EXTRA_FROM_HALL, false);
	}

	/** true: the account that woke the game up; false: the local one. */
	public static boolean WGSwitchUser(boolean toLaunchAccount) {
		if (toLaunchAccount) {
			if (otherAccount == null) {
				return false;
			}
			record = otherAccount;
		} else if (record == null) {
			return false;
		}
		otherAccount = null;
		notifyLogin(loginRecord());
		return true;
	}

	public static void WGLoginWithLocalInfo() {
		notifyLogin(loginRecord());
	}

	/** Flag 0 with the record, or -2 when nobody is signed in. */
	public static void WGGetLoginRecord(LoginRet ret) {
		if (record == null) {
			ret.flag = -2;
			ret.desc = "no login record";
			return;
		}
		ret.flag = 0;
		ret.platform = record.platform;
		ret.open_id = record.open_id;
		ret.pf = record.pf;
		ret.pf_key = record.pf_key;
		ret.token = record.token;
	}

	public static String WGGetPf(String gameCustomInfo) {
		return record == null ? "" : record.pf;
	}

	public static String WGGetPfKey() {
		return record == null ? "" : record.pf_key;
	}

	/** Ends every sign-in: the record, an account kept aside and a login that waits. */
	public static void WGLogout() {
		record = null;
		otherAccount = null;
		loginWaiting = false;
	}

	private static LoginRet loginRecord() {
		LoginRet ret = new LoginRet();
		WGGetLoginRecord(ret);
		return ret;
	}

	private static void notifyLogin(final LoginRet ret) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				observer.OnLoginNotify(ret);
			}
		});
	}

	private static void notifyWakeup(int flag, int platform) {
		final WakeupRet ret = new WakeupRet();
		ret.flag = flag;
		ret.platform = platform;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				observer.OnWakeupNotify(ret);
			}
		});
	}
}

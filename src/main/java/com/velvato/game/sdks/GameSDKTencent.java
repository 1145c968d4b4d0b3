/*
 * Connects a Unity game to Tencent's MSDK login and Unipay payment, reporting results to the Unity
 * object "driver" through SDKKitOnResponse with a "1_" (init), "2_" (login data) or "3_" (payment
 * result) prefix. init2 must run first: it initializes WGPlatform and registers the MsdkCallback
 * observer. letUserLogin reads the login record, fills the user and session fields and creates
 * unipayAPI, and pay reads all of these. Payment results arrive on a binder callback, are stored
 * in static fields and reach Unity through the handler. After auth starts an SDK login, a timer
 * posts a message every 30 seconds, and the first one logs the user out unless stopCheckTimer has
 * been called before it fires.
 */
package com.velvato.game.sdks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.widget.Toast;

import com.velvato.game.GameActivity;
import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.MsdkBaseInfo;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;
import com.tencent.stat.StatConfig;
import com.tencent.tmgp.dz.MsdkCallback;
import com.tencent.tmgp.dz.R;
import com.tencent.unipay.plugsdk.IUnipayServiceCallBackPro;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.tencent.unipay.plugsdk.UnipayPlugTools;
import com.tencent.unipay.plugsdk.UnipayResponse;
import com.tencent.unipay.request.UnipayGameRequest;
import com.tencent.unipay.request.UnipayUserInfo;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class GameSDKTencent extends GameSDKInterface {

	public static int platform = EPlatform.ePlatform_None.val();
	private UnipayPlugAPI unipayAPI;
	/**
	 * Seconds since the epoch, set by pause; 0 means the activity has not paused yet, so resume
	 * skips the auto-login check on its first call.
	 */
	private long pauseTime = 0L;
	private int resId = 0;
	private byte[] appResData = null;
	/**
	 * The fields from userId to pfKey are set by letUserLogin, zoneId, acctType and offerId are
	 * also set by pay, and pay copies all of them into the UnipayGameRequest.
	 */
	private String userId = "";
	private String userKey = "";
	private String sessionId = "";
	private String sessionType = "";
	private String zoneId = "";
	private String pf = "";
	private String pfKey = "";
	private String acctType = "";
	private String offerId = "";
	/**
	 * Static, so every instance shares one dialog; startWaiting replaces it and stopWaiting
	 * dismisses it.
	 */
	public static ProgressDialog mAutoLoginWaitingDlg;

	private Timer timer;
	private TimerTask timerTask;

	/**
	 * Written on the Unipay binder thread and read by the handler; only a retCode of 0 is
	 * forwarded to Unity.
	 */
	private static int retCode = -100;
	private static int saveNum = 60;
	private static String retMessage = "";

	@Override
	public void init() {
		Log.d("Unity", "init now");
		GameActivity.This.runOnUiThread(new Runnable() {
			public void run() {
				UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse",
						"1_success");
			}
		});
	}

	@Override
	public void init2() {
		Log.d("Unity", "init2 now");
		// If MSDK reports a duplicate game activity, that activity is finished and nothing is
		// initialized.
		if (WGPlatform.IsDifferentActivity(GameActivity.This)) {
			Log.d("Unity",
					"Warning!Reduplicate game activity was detected.Activity will finish immediately.");
			GameActivity.This.finish();
		} else {
			MsdkBaseInfo baseInfo = new MsdkBaseInfo();
			String qqAppId = GameActivity.getMetaValue("qqAppId");
			String qqAppKey = GameActivity.getMetaValue("qqAppKey");
			String wxAppId = GameActivity.getMetaValue("wxAppId");
			String wxAppKey = GameActivity.getMetaValue("wxAppKey");
			String offerId = GameActivity.getMetaValue("offerId");

			Log.e("Unity", "qqAppId:" + qqAppId);
			Log.e("Unity", "wxAppId:" + wxAppId);
			Log.e("Unity", "offerId:" + offerId);

			baseInfo.qqAppId = qqAppId;
			baseInfo.qqAppKey = qqAppKey;
			baseInfo.wxAppId = wxAppId;
			baseInfo.wxAppKey = wxAppKey;
			baseInfo.offerId = offerId;

			// Initialization has to come before the observer is set and before handleCallback, so
			// that login results from the launch intent reach MsdkCallback.
			WGPlatform.Initialized(GameActivity.This, baseInfo);

			WGPlatform.WGSetPermission(0xFFFFFF);

			WGPlatform.WGSetObserver(new MsdkCallback(this));

			// Both branches pass the intent to handleCallback; the check only decides which
			// message is logged.
			if (WGPlatform.wakeUpFromHall(GameActivity.This.getIntent())) {
				Log.d("Unity", "LoginPlatform is Hall");
				Log.d("Unity", GameActivity.This.getIntent().toString());
				WGPlatform.handleCallback(GameActivity.This.getIntent());
			} else {
				Log.d("Unity", "LoginPlatform is not Hall");
				Log.d("Unity", GameActivity.This.getIntent().toString());
				WGPlatform.handleCallback(GameActivity.This.getIntent());
			}
		}
	}

	@Override
	public void login() {
		Log.d("Unity", "login now");
		GameActivity.This.runOnUiThread(new Runnable() {
			public void run() {
				startWaiting();
				WGPlatform.WGLoginWithLocalInfo();
			}
		});
	}

	@Override
	public void pay(String data) {
		try {
			Log.e("Unity", "pay start");
			JSONObject json = new JSONObject(data);
			final int tempAmount = ((json.getInt("amount") == 0) ? 1
					: json.getInt("amount")) * 10;
			final String tempServerId = json.getString("serverId");
			final String tempRoleId = json.getString("roleId");
			final String tempProductName = json.getString("productName");
			// The value is discarded; the call only makes "sandboxMode" a required key, because
			// getString throws when it is absent.
			json.getString("sandboxMode");
			zoneId = json.getString("zoneId");

			Log.e("Unity", "pay now:" + tempServerId + "," + tempRoleId + ","
					+ tempAmount + "," + myUserId + "," + tempProductName + ","
					+ zoneId);
			GameActivity.This.runOnUiThread(new Runnable() {
				public void run() {
					// Any exception here is only logged, including a null unipayAPI when
					// letUserLogin has not yet succeeded, so Unity gets no response.
					try {
						resId = R.drawable.sample_yuanbao;
						unipayAPI.setLogEnable(true);
						UnipayPlugTools unipayPlugTools = new UnipayPlugTools(
								GameActivity.This.getBaseContext());
						unipayPlugTools.setUrlForTest();
						// The drawable is encoded as a full-quality PNG and sent as the request's
						// resData.
						Bitmap bmp = BitmapFactory.decodeResource(
								GameActivity.This.getResources(), resId);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
						appResData = baos.toByteArray();
						acctType = "common";
						offerId = WeGame.getInstance().offerId;

						UnipayGameRequest unipayRequest = new UnipayGameRequest();
						unipayRequest.openId = userId;
						unipayRequest.offerId = offerId;
						unipayRequest.openKey = userKey;
						unipayRequest.sessionId = sessionId;
						unipayRequest.sessionType = sessionType;
						unipayRequest.zoneId = zoneId;
						unipayRequest.pf = pf;
						unipayRequest.pfKey = pfKey;
						unipayRequest.acctType = acctType;
						unipayRequest.resData = appResData;

						unipayRequest.isCanChange = false; // 不让用户修改金额
						unipayRequest.saveValue = String.valueOf(tempAmount); // 充值金额
						Log.d("Unity",
								"userId, userKey, sessionId, sessionType, zoneId, pf, pfKey, acctType===="
										+ userId + ",***,"
										+ sessionId + "," + sessionType + ","
										+ zoneId + "," + pf + ",***,"
										+ acctType + "," + offerId);
						// The outcome is delivered later to unipayStubCallBackPro, not returned
						// here.
						unipayAPI
								.LaunchPay(unipayRequest, unipayStubCallBackPro);
					} catch (Exception e) {
						Log.d("Unity", "pay1 excetion:" + e.getMessage());
					}
				}
			});
		} catch (JSONException e) {
			Log.e("Unity", "pay excetion:" + e.getMessage());
		}
	}

	@Override
	public void logout() {
		GameActivity.This.runOnUiThread(new Runnable() {
			public void run() {
				letUserLogout();
			}
		});
	}

	/**
	 * Set by setUid and read only in pay's log line.
	 */
	private String myUserId;

	@Override
	public void setUid(String id) {
		myUserId = id;
	}

	@Override
	public void userCenter() {
		letUserLogout();
	}

	public void stopWaiting() {
		// Does nothing when no dialog has been created or it is already hidden.
		Log.d("Unity", "stopWaiting");
		if (mAutoLoginWaitingDlg != null) {
			if (mAutoLoginWaitingDlg.isShowing()) {
				mAutoLoginWaitingDlg.dismiss();
			}
		}
	}

	public void startWaiting() {
		Log.d("Unity", "startWaiting");

		// Dismisses any earlier dialog first, because the static reference is overwritten next and
		// the old dialog could then no longer be dismissed.
		stopWaiting();
		mAutoLoginWaitingDlg = new ProgressDialog(GameActivity.This);
		mAutoLoginWaitingDlg.setTitle("自动登录中...");
		mAutoLoginWaitingDlg.show();
	}

	public void letUserLogout() {
		// Clears the MSDK session, then tells Unity to show its login view with "qq" as the
		// argument.
		WGPlatform.WGLogout();
		showTencentLoginView();
	}

	private void showTencentLoginView() {
		UnityPlayer.UnitySendMessage("driver", "ShowTencentLoginView", "qq");
	}

	private String getUserId() {
		// Returns null and shows a toast when the login record's flag is not 0.
		String open_id = null;
		LoginRet lr = new LoginRet();
		WGPlatform.WGGetLoginRecord(lr);
		if (lr.flag == 0) {
			open_id = lr.open_id;
		} else {
			Toast.makeText(GameActivity.This, "getUserId fail:" + lr.flag,
					Toast.LENGTH_LONG).show();
		}
		return open_id;
	}

	public void letUserLogin() {
		// A flag of 0 means a valid login record. Unity then receives "2_" plus JSON with sid, pf,
		// pfKey, mid, plat, token and paytoken, and a new UnipayPlugAPI is initialized with the
		// same identity. Any other flag shows a toast and logs out.
		try {

			LoginRet lr = new LoginRet();
			WGPlatform.WGGetLoginRecord(lr);

			JSONObject json = new JSONObject();

			if (lr.flag == 0) {

				userId = lr.open_id;
				pf = WGPlatform.WGGetPf("");
				pfKey = WGPlatform.WGGetPfKey();

				json.put("sid", userId);
				json.put("pf", pf);
				json.put("pfKey", pfKey);

				String mid = StatConfig.getMid(GameActivity.This);
				json.put("mid", mid);

				// Any platform other than QQ is handled as WeChat. WeChat has no pay token, so
				// paytoken is sent as an empty string.
				if (lr.platform == WeGame.QQPLATID) {

					userKey = lr.getTokenByType(2);
					sessionId = "openid";
					sessionType = "kp_actoken";

					json.put("plat", "qq");
					json.put(
							"token",
							WeGame.getInstance().getLocalTokenByType(1));
					json.put(
							"paytoken",
							WeGame.getInstance().getLocalTokenByType(2));
				} else {

					userKey = lr.getTokenByType(3);
					sessionId = "hy_gameid";
					sessionType = "wc_actoken";

					json.put("plat", "wx");
					json.put(
							"token",
							WeGame.getInstance().getLocalTokenByType(3));
					json.put("paytoken", "");
				}

				// A fresh payment API is created on every successful login, so pay uses the most
				// recent session.
				unipayAPI = new UnipayPlugAPI(GameActivity.This);
				offerId = WeGame.getInstance().offerId;
				UnipayUserInfo userInfo = new UnipayUserInfo();
				userInfo.userId = userId;
				userInfo.userKey = userKey;

				userInfo.sessionId = sessionId;
				userInfo.sessionType = sessionType;

				userInfo.pf = pf;
				userInfo.pfKey = pfKey;
				userInfo.offerid = offerId;
				// A "payTest" meta value of "1" selects the test environment; any other value
				// selects release.
				if (GameActivity.getMetaValue("payTest").equals("1")) {
					Log.e("Unity", "pay test");
					unipayAPI.init(userInfo, "test");
				} else {
					Log.e("Unity", "pay release");
					unipayAPI.init(userInfo, "release");
				}

				UnityPlayer.UnitySendMessage("driver", "SDKKitOnResponse",
						"2_" + json.toString());

			} else {
				Toast.makeText(GameActivity.This,
						"getLoginRecord fail:" + lr.flag, Toast.LENGTH_LONG)
						.show();
				letUserLogout();
			}
		} catch (JSONException e) {
			Log.d("Unity", "login excetion:" + e.toString());
		}
	}

	public void showDiffLogin() {
		// Shown when the account that launched the game differs from the locally stored one.
		// "Local account" calls WGSwitchUser(false), the neutral button calls WGSwitchUser(true),
		// and if the switch returns false the user is logged out.
		AlertDialog.Builder builder = new AlertDialog.Builder(GameActivity.This);
		builder.setTitle("异账号提示");
		builder.setMessage("你当前拉起的账号与你本地的账号不一致，请选择使用哪个账号登录：");
		builder.setPositiveButton("本地账号",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Toast.makeText(GameActivity.This, "选择使用本地账号",
								Toast.LENGTH_LONG).show();
						if (!WGPlatform.WGSwitchUser(false)) {
							letUserLogout();
						}
					}
				});
		builder.setNeutralButton("拉起账号",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Toast.makeText(GameActivity.This, "选择使用拉起账号",
								Toast.LENGTH_LONG).show();
						if (!WGPlatform.WGSwitchUser(true)) {
							letUserLogout();
						}
					}
				});
		builder.show();
	}

	@Override
	public void onNewIntent(Intent intent) {
		Log.d("Unity", "onNewIntent");
		if (WGPlatform.wakeUpFromHall(intent)) {
			Log.d("Unity", "LoginPlatform is Hall");
			WGPlatform.handleCallback(intent);
		} else {
			Log.d("Unity", "LoginPlatform is not Hall");
			WGPlatform.handleCallback(intent);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		WGPlatform.onActivityResult(requestCode, resultCode, data);
		Log.d("Unity", "onActivityResult");
	}

	@Override
	public void restart() {
		WGPlatform.onRestart();
	}

	@Override
	public void resume() {
		WGPlatform.onResume();
		// Auto-login runs only when the pause lasted more than 1800 seconds. For example, paused
		// at 1000 and resumed at 2900 gives 1900, so it logs in again; exactly 1800 seconds does
		// not.
		if (pauseTime != 0L
				&& ((System.currentTimeMillis()) / 1000) - pauseTime > 1800) {
			Log.d("Unity", " MsdkStart start auto login");
			startWaiting();
			WGPlatform.WGLoginWithLocalInfo();
		} else {
			Log.d("Unity", "MsdkStart do not start auto login");
		}
	}

	@Override
	public void pause() {
		WGPlatform.onPause();
		// Stored in seconds to match the comparison in resume.
		pauseTime = (System.currentTimeMillis()) / 1000;

	}

	@Override
	public void stop() {
		Log.d("Unity", "stop");
		WGPlatform.onStop();
	}

	@Override
	public void destroy() {
		WGPlatform.onDestory(GameActivity.This);
		Log.d("Unity", "onDestroy");

	}

	@Override
	public void auth(String data) {
		try {
			JSONObject json = new JSONObject(data);
			String plat = json.getString("plat");
			Log.d("Unity", "auth:" + plat);
			if (plat.equals("qq")) {
				if (getPlatform() == EPlatform.ePlatform_QQ) {
					Log.d("Unity", "authqq1:" + plat);
					letUserLogin();
				} else if (getPlatform() == EPlatform.ePlatform_None) {
					Log.d("Unity", "authqq2:" + plat);
					WGPlatform.WGLogin(EPlatform.ePlatform_QQ);
					startCheckTimer();
				} else {
					Log.d("Unity", "qqlogin2 excep:" + getPlatform());
				}
			} else if (plat.equals("wx")) {
				if (getPlatform() == EPlatform.ePlatform_Weixin) {
					Log.d("Unity", "authwx1:" + plat);
					letUserLogin();
				} else if (getPlatform() == EPlatform.ePlatform_None) {
					Log.d("Unity", "authwx2:" + plat);
					WGPlatform.WGLogin(EPlatform.ePlatform_Weixin);
					startCheckTimer();
				} else {
					Log.d("Unity", "wxlogin2 excep:" + getPlatform());
				}
			}
		} catch (JSONException e) {
			Log.d("Unity", "pay excetion:" + data);
		}
	}

	public EPlatform getPlatform() {
		// Returns ePlatform_None whenever the login record is not valid, which auth treats as "not
		// logged in".
		LoginRet ret = new LoginRet();
		WGPlatform.WGGetLoginRecord(ret);
		if (ret.flag == 0) {
			return EPlatform.getEnum(ret.platform);
		}

		return EPlatform.ePlatform_None;
	}

	private void startCheckTimer() {
		// Cancels any earlier timer, so only one check runs at a time. The task fires after 30 s
		// and then every 30 s, but the handler stops it at the first message, so the logout
		// happens once.
		stopCheckTimer();
		timerTask = new TimerTask() {
			public void run() {
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			}
		};
		timer = new Timer();
		timer.schedule(timerTask, 30000, 30000);
	}

	public void stopCheckTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask = null;
		}
	}

	/**
	 * Created on the thread that constructs this object, so messages from the Timer and binder
	 * threads are handled on that thread's looper. A what of 1 means the auth timeout and 2 means
	 * a payment result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 1) {
				Log.d("Unity", "auth 30 timeout");
				stopCheckTimer();
				letUserLogout();

			} else if (msg.what == 2) {
				// Failed or cancelled payments are not reported to Unity. The static values are
				// copied into finals so the runnable posts what was read here.
				if (retCode == 0) {
					final int tempRetCode = retCode;
					final int tempSaveNum = saveNum;
					final String tempRetMessage = retMessage;
					GameActivity.This.runOnUiThread(new Runnable() {
						public void run() {
							try {
								JSONObject json = new JSONObject();
								json.put("retCode", String.valueOf(tempRetCode));
								json.put("retDesc", tempRetMessage);
								json.put("saveNum", String.valueOf(tempSaveNum));

								UnityPlayer.UnitySendMessage("driver",
										"SDKKitOnResponse", "3_"
												+ json.toString());
							} catch (JSONException e) {
								Log.d("Unity", "pay excetion:" + e.toString());
							}
						}
					});
				}
			}
		}
	};

	/**
	 * Unipay calls these methods on a binder thread, so results are stored and handed to the
	 * handler instead of touching Unity directly.
	 */
	IUnipayServiceCallBackPro.Stub unipayStubCallBackPro = new IUnipayServiceCallBackPro.Stub() {

		@Override
		public void UnipayNeedLogin() throws RemoteException {
			Log.d("Unity", "UnipayNeedLogin");
		}

		@Override
		public void UnipayCallBack(UnipayResponse response)
				throws RemoteException {

			Log.e("Unity",
					"UnipayCallBack \n" + "\n" + "resultCode = "
							+ response.resultCode + "\n" + "payChannel = "
							+ response.payChannel + "\n" + "payState = "
							+ response.payState + "\n" + "savenum = "
							+ response.realSaveNum + "\n" + "providerState = "
							+ response.provideState + "\n" + "savetype = "
							+ response.extendInfo);

			saveNum = response.realSaveNum;
			retCode = response.resultCode;
			retMessage = response.resultMsg;

			Message msg = new Message();
			msg.what = 2;

			handler.sendMessage(msg);
		}
	};
}

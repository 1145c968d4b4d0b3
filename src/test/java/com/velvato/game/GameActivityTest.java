/*
 * Robolectric tests that drive GameActivity's GameSDKTencent through its public calls, with stubs
 * for MSDK, Unipay and Unity. Results are read from log lines tagged "Unity", since the
 * UnityPlayer stub logs each message it would send. A sign-in is faked by registering a launcher
 * activity for the client's package and then answering the started activity with account extras.
 * WGPlatform's stub posts its notifications to the main looper, so tests call idle() before
 * checking what Unity received.
 */
package com.velvato.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.tencent.msdk.WeGame;
import com.tencent.msdk.api.ShareRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.tmgp.dizugl.wxapi.WXEntryActivity;
import com.tencent.tmgp.dz.MsdkCallback;
import com.tencent.tmgp.dz.R;
import com.tencent.unipay.plugsdk.UnipayPlugAPI;
import com.velvato.game.sdks.GameSDKTencent;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	private static final String QQ = "com.tencent.mobileqq";
	private static final String WX = "com.tencent.mm";
	/**
	 * Tests make variants by replacing the exact substrings "\"amount\":5" and
	 * ",\"zoneId\":\"1\"", so both must stay in this text as written.
	 */
	private static final String PAY = "{\"amount\":5,\"serverId\":\"s1\",\"roleId\":\"r1\","
			+ "\"productName\":\"gold\",\"sandboxMode\":\"1\",\"zoneId\":\"1\"}";

	private ActivityController<GameActivity> game;

	/**
	 * The WGPlatform and UnipayPlugAPI stubs keep sign-in and paid state in static fields, so each
	 * test resets both before building a set-up activity.
	 */
	@Before
	public void start() {
		WGPlatform.WGLogout();
		UnipayPlugAPI.setPaidForTest(false);
		game = Robolectric.buildActivity(GameActivity.class).setup();
	}

	@After
	public void end() {
		game.pause().stop().destroy();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> log(String prefix) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith(prefix)) {
				found.add(item.msg);
			}
		}
		return found;
	}

	private static List<String> unity() {
		return log("UnitySendMessage driver.");
	}

	/**
	 * Gives "" for an empty list, so the startsWith assertions fail with a message instead of
	 * throwing.
	 */
	private static String last(List<String> list) {
		return list.isEmpty() ? "" : list.get(list.size() - 1);
	}

	/**
	 * A sign-in reaches Unity as SDKKitOnResponse with code 2 and then a JSON object; the JSON is
	 * parsed from just after "2_".
	 */
	private static JSONObject signedIn() throws Exception {
		String msg = last(unity());
		assertTrue(msg, msg.startsWith("UnitySendMessage driver.SDKKitOnResponse: 2_"));
		return new JSONObject(msg.substring(msg.indexOf("2_") + 2));
	}

	/**
	 * Platform 2 is QQ and 1 is WeChat in EPlatform, and each token goes under EXTRA_TOKEN plus
	 * its type, which the WGPlatform stub parses back as an int. The tests expect type 1 to be the
	 * QQ access token, 2 the QQ pay token and 3 the WeChat access token.
	 */
	private static Intent account(int platform, String openId) {
		return new Intent().putExtra(WGPlatform.EXTRA_PLATFORM, platform)
				.putExtra(WGPlatform.EXTRA_OPEN_ID, openId).putExtra(WGPlatform.EXTRA_PF, "pf-" + openId)
				.putExtra(WGPlatform.EXTRA_PF_KEY, "pfkey-" + openId)
				.putExtra(WGPlatform.EXTRA_TOKEN + 1, "qq-access-" + openId)
				.putExtra(WGPlatform.EXTRA_TOKEN + 2, "qq-pay-" + openId)
				.putExtra(WGPlatform.EXTRA_TOKEN + 3, "wx-access-" + openId);
	}

	/**
	 * Without a launcher activity for client, getLaunchIntentForPackage gives null and the
	 * WGPlatform stub reports the client as not installed.
	 */
	private void install(String client) {
		ComponentName main = new ComponentName(client, client + ".Main");
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(game.get().getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(game.get().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	private void signInOnQq(String openId) throws Exception {
		install(QQ);
		GameActivity.This.sdk.auth("{\"plat\":\"qq\"}");
		// receiveResult sends the account back through GameActivity.onActivityResult, and idle()
		// then runs the login notification that was posted.
		Intent started = shadowOf(game.get()).getNextStartedActivityForResult().intent;
		assertEquals(QQ, started.getPackage());
		shadowOf(game.get()).receiveResult(started, Activity.RESULT_OK, account(2, openId));
		idle();
	}

	private void assertLoggedOut() {
		// Signed out means that Unity's last message asks for the QQ login view and that WeGame
		// finds no type-1 token.
		assertEquals("UnitySendMessage driver.ShowTencentLoginView: qq", last(unity()));
		assertEquals("", WeGame.getInstance().getLocalTokenByType(1));
	}

	@Test
	public void startSetsMsdkUpOnceFromTheManifest() {
		assertEquals("game-offer-id", WeGame.getInstance().offerId);
		assertEquals(1, log("qqAppId:1000000001").size());
		assertFalse(game.get().isFinishing());
		// A second GameActivity, created while the first is still alive, is expected to finish
		// itself.
		Activity second = Robolectric.buildActivity(GameActivity.class).create().get();
		assertTrue(second.isFinishing());
		assertFalse(game.get().isFinishing());
	}

	@Test
	public void initTellsUnitySuccess() {
		GameActivity.This.sdk.init();
		assertEquals("UnitySendMessage driver.SDKKitOnResponse: 1_success", last(unity()));
	}

	@Test
	public void qqAuthSignsInWithTheClientsAnswer() throws Exception {
		signInOnQq("qq-user");
		JSONObject json = signedIn();
		assertEquals("qq-user", json.getString("sid"));
		assertEquals("pf-qq-user", json.getString("pf"));
		assertEquals("pfkey-qq-user", json.getString("pfKey"));
		assertFalse(json.getString("mid").isEmpty());
		assertEquals("qq", json.getString("plat"));
		assertEquals("qq-access-qq-user", json.getString("token"));
		assertEquals("qq-pay-qq-user", json.getString("paytoken"));

		// A repeated QQ auth is expected to answer at once, before any idle, with the same mid. A
		// WeChat auth while signed in on QQ is expected to send nothing and log "wxlogin2 excep"
		// once.
		int sent = unity().size();
		GameActivity.This.sdk.auth("{\"plat\":\"qq\"}");
		assertEquals(sent + 1, unity().size());
		assertEquals(json.getString("mid"), signedIn().getString("mid"));
		GameActivity.This.sdk.auth("{\"plat\":\"wx\"}");
		idle();
		assertEquals(sent + 1, unity().size());
		assertEquals(1, log("wxlogin2 excep").size());
	}

	@Test
	public void authWithoutClientShowsToastAndLoginView() {
		// With no client registered, WGLogin posts failure flag 1004 for QQ or 2000 for WeChat.
		GameActivity.This.sdk.auth("{\"plat\":\"qq\"}");
		idle();
		assertEquals("未安装QQ客户端", ShadowToast.getTextOfLatestToast());
		assertLoggedOut();
		GameActivity.This.sdk.auth("{\"plat\":\"wx\"}");
		idle();
		assertEquals("未安装微信客户端", ShadowToast.getTextOfLatestToast());
		assertLoggedOut();
	}

	@Test
	public void authWithoutAnswerTimesOutToLoginView() throws Exception {
		install(QQ);
		GameActivity.This.sdk.auth("{\"plat\":\"qq\"}");
		idle();
		assertTrue(unity().isEmpty());
		// QQ never answers here, so the private timerTask is run directly instead of waiting;
		// renaming that field breaks this test.
		Field task = GameSDKTencent.class.getDeclaredField("timerTask");
		task.setAccessible(true);
		((TimerTask) task.get(GameActivity.This.sdk)).run();
		idle();
		assertEquals(1, log("auth 30 timeout").size());
		assertLoggedOut();
	}

	@Test
	public void wxAuthSignsInThroughWxEntryActivity() throws Exception {
		install(WX);
		GameActivity.This.sdk.auth("{\"plat\":\"wx\"}");
		assertEquals(WX, shadowOf(game.get()).getNextStartedActivityForResult().intent.getPackage());
		// WXEntryActivity's stub base hands its intent to WGPlatform.handleCallback and finishes,
		// and the login that WGLogin left waiting makes this account the record.
		Activity entry = Robolectric.buildActivity(WXEntryActivity.class, account(1, "wx-user"))
				.create().get();
		assertTrue(entry.isFinishing());
		idle();
		JSONObject json = signedIn();
		assertEquals("wx-user", json.getString("sid"));
		assertEquals("wx", json.getString("plat"));
		assertEquals("wx-access-wx-user", json.getString("token"));
		assertEquals("", json.getString("paytoken"));
	}

	@Test
	public void autoLoginUsesTheLoginRecord() throws Exception {
		// The waiting dialog closes only once idle() runs the posted notification; across the test
		// Unity gets the login view, the sign-in, and then the recorded account.
		GameActivity.This.sdk.login();
		Dialog waiting = ShadowDialog.getLatestDialog();
		assertTrue(waiting.isShowing());
		idle();
		assertFalse(waiting.isShowing());
		assertLoggedOut();

		signInOnQq("qq-user");
		GameActivity.This.sdk.login();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("qq-user", signedIn().getString("sid"));
		assertEquals(3, unity().size());
	}

	@Test
	public void payLaunchesUnipayAndTellsUnityOnlyWhenPaid() throws Exception {
		GameActivity.This.sdk.pay(PAY);
		idle();
		assertEquals(1, log("pay1 excetion").size());

		signInOnQq("qq-user");
		GameActivity.This.sdk.setUid("u1");
		int sent = unity().size();
		GameActivity.This.sdk.pay(PAY);
		idle();
		// resData is expected to be as long as this drawable re-encoded as PNG at quality 100, and
		// amount 5 to become saveValue 50.
		Bitmap coin = BitmapFactory.decodeResource(game.get().getResources(), R.drawable.sample_yuanbao);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		coin.compress(Bitmap.CompressFormat.PNG, 100, png);
		assertEquals("LaunchPay user=qq-user offerId=game-offer-id saveValue=50 isCanChange=false resData="
				+ png.size() + " bytes", last(log("LaunchPay")));
		assertEquals(sent, unity().size());

		UnipayPlugAPI.setPaidForTest(true);
		// Amount 0 is expected to become saveValue 10; the paid stub returns that as realSaveNum,
		// which Unity gets as saveNum under code 3.
		GameActivity.This.sdk.pay(PAY.replace("\"amount\":5", "\"amount\":0"));
		idle();
		assertTrue(last(log("LaunchPay")).contains("saveValue=10 "));
		String paid = last(unity());
		assertTrue(paid, paid.startsWith("UnitySendMessage driver.SDKKitOnResponse: 3_"));
		JSONObject json = new JSONObject(paid.substring(paid.indexOf("3_") + 2));
		assertEquals("0", json.getString("retCode"));
		assertEquals("paid", json.getString("retDesc"));
		assertEquals("10", json.getString("saveNum"));

		// Without zoneId the payment is expected to fail before Unipay is launched, so the
		// LaunchPay count stays at two.
		GameActivity.This.sdk.pay(PAY.replace(",\"zoneId\":\"1\"", ""));
		idle();
		assertEquals(1, log("pay excetion").size());
		assertEquals(2, log("LaunchPay").size());
	}

	@Test
	public void logoutAndUserCenterShowLoginView() throws Exception {
		signInOnQq("qq-user");
		GameActivity.This.sdk.logout();
		assertLoggedOut();
		signInOnQq("qq-user");
		GameActivity.This.sdk.userCenter();
		assertLoggedOut();
	}

	@Test
	public void wakeUpWithSameOrOtherAccount() throws Exception {
		signInOnQq("qq-user");
		// A wake-up by the recorded account makes the stub post flag 0. Another account gives flag
		// 3003 and a dialog, whose neutral button is expected to switch to that account.
		game.newIntent(account(2, "qq-user"));
		idle();
		assertEquals(2, unity().size());
		assertEquals("qq-user", signedIn().getString("sid"));

		game.newIntent(account(2, "other-user"));
		idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		idle();
		assertEquals("选择使用拉起账号", ShadowToast.getTextOfLatestToast());
		assertEquals("other-user", signedIn().getString("sid"));

		// The dialog's positive button here is expected to keep the current account, which leaves
		// four messages in all.
		game.newIntent(account(2, "third-user").putExtra(WGPlatform.EXTRA_FROM_HALL, true));
		idle();
		assertEquals(1, log("LoginPlatform is Hall").size());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("other-user", signedIn().getString("sid"));
		assertEquals(4, unity().size());
	}

	@Test
	public void resumeAfterLongPauseLogsInAgain() throws Exception {
		signInOnQq("qq-user");
		game.pause().resume();
		assertEquals(2, log("MsdkStart do not start auto login").size());
		game.pause();
		Field pauseTime = GameSDKTencent.class.getDeclaredField("pauseTime");
		pauseTime.setAccessible(true);
		// Moving the stored pause time back by 1801 is expected to pass the point after which
		// resume logs in again and shows the waiting dialog.
		pauseTime.setLong(GameActivity.This.sdk, pauseTime.getLong(GameActivity.This.sdk) - 1801);
		game.resume();
		assertEquals(1, log(" MsdkStart start auto login").size());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idle();
		assertEquals("qq-user", signedIn().getString("sid"));
	}

	@Test
	public void shareResultIsLogged() {
		MsdkCallback callback = new MsdkCallback((GameSDKTencent) GameActivity.This.sdk);
		ShareRet ret = new ShareRet();
		// A flag of 0 is expected to log success and a flag of 1 to log failure.
		callback.OnShareNotify(ret);
		ret.flag = 1;
		callback.OnShareNotify(ret);
		assertEquals(1, log("Share success").size());
		assertEquals(1, log("Share faild").size());
	}
}

// Stand-in for Unipay's UnipayPlugAPI (a billing service, not rebuilt). It answers unpaid: nothing
// is bought. Only a test's own call to setPaidForTest(true) makes it answer paid.
package com.tencent.unipay.plugsdk;

import android.content.Context;
import android.os.RemoteException;
import android.util.Log;

import com.tencent.unipay.request.UnipayGameRequest;
import com.tencent.unipay.request.UnipayUserInfo;

/**
 * LaunchPay logs the request, then calls back at once: code 2 with nothing saved, or, after
 * setPaidForTest(true), code 0 with saveValue parsed as the amount.
 */
public class UnipayPlugAPI {
	private static boolean paid = false;
	private UnipayUserInfo user;

	public UnipayPlugAPI(Context context) {
	}

	public static void setPaidForTest(boolean paidForTest) {
		paid = paidForTest;
	}

	public void setLogEnable(boolean enable) {
	}

	public void init(UnipayUserInfo userInfo, String env) {
		user = userInfo;
	}

	public void LaunchPay(UnipayGameRequest request, IUnipayServiceCallBackPro callBack) {
		Log.d("Unity", "LaunchPay user=" + user.userId + " offerId=" + request.offerId
				+ " saveValue=" + request.saveValue + " isCanChange=" + request.isCanChange
				+ " resData=" + request.resData.length + " bytes");
		UnipayResponse response = new UnipayResponse();
		response.resultCode = paid ? 0 : 2;
		response.resultMsg = paid ? "paid" : "unpaid: the payment stand-in takes no money";
		response.realSaveNum = paid ? Integer.parseInt(request.saveValue) : 0;
		try {
			callBack.UnipayCallBack(response);
		} catch (RemoteException e) {
			Log.e("Unity", "LaunchPay:" + e.getMessage());
		}
	}
}

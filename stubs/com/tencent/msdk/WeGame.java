// Stand-in for Tencent MSDK's WeGame (a sign-in service, not rebuilt): the offer id and the
// signed-in account's tokens.
package com.tencent.msdk;

import com.tencent.msdk.api.LoginRet;
import com.tencent.msdk.api.WGPlatform;
import com.tencent.msdk.consts.EPlatform;

public class WeGame {
	public static final int QQPLATID = EPlatform.ePlatform_QQ.val();
	private static final WeGame INSTANCE = new WeGame();

	/** As WGPlatform.Initialized was given it. */
	public String offerId;

	public static WeGame getInstance() {
		return INSTANCE;
	}

	public String getLocalTokenByType(int type) {
		LoginRet record = new LoginRet();
		WGPlatform.WGGetLoginRecord(record);
		return record.flag == 0 ? record.getTokenByType(type) : "";
	}
}

// Stand-in for Tencent MSDK's BaseWXEntryActivity (a sign-in service, not rebuilt): WeChat starts
// the app's WXEntryActivity with its answer, which goes to WGPlatform.handleCallback.
package com.tencent.msdk.weixin;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.msdk.api.WGPlatform;

public class BaseWXEntryActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WGPlatform.handleCallback(getIntent());
		finish();
	}
}

// Stand-in for Tencent MSDK's Logger (a sign-in service, not rebuilt): writes to the log.
package com.tencent.msdk.tools;

import android.util.Log;

public class Logger {
	public static void d(String msg) {
		Log.d("Unity", "MSDK: " + msg);
	}
}

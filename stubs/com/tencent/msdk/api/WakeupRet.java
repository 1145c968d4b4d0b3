// Stand-in for Tencent MSDK's WakeupRet (a sign-in service, not rebuilt): a wake-up by a platform.
package com.tencent.msdk.api;

public class WakeupRet {
	public int flag;
	public String desc = "";
	public int platform;
}

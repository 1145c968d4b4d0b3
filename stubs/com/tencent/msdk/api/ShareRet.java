// Stand-in for Tencent MSDK's ShareRet (a sign-in service, not rebuilt): a share result.
package com.tencent.msdk.api;

public class ShareRet {
	public int flag;
	public String desc = "";
}

// Stand-in for Tencent MSDK's TokenRet (a sign-in service, not rebuilt): one token of an account.
package com.tencent.msdk.api;

public class TokenRet {
	public int type;
	public String value;
	public long expiration;
}

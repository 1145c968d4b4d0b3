// Stand-in for Tencent MSDK's MsdkBaseInfo (a sign-in service, not rebuilt): the game's app ids.
package com.tencent.msdk.api;

public class MsdkBaseInfo {
	public String qqAppId;
	public String qqAppKey;
	public String wxAppId;
	public String wxAppKey;
	public String offerId;
}

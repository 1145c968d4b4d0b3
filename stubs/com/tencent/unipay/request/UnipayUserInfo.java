// Stand-in for Unipay's UnipayUserInfo (a billing service, not rebuilt): the paying user.
package com.tencent.unipay.request;

public class UnipayUserInfo {
	public String userId;
	public String userKey;
	public String sessionId;
	public String sessionType;
	public String pf;
	public String pfKey;
	public String offerid;
}

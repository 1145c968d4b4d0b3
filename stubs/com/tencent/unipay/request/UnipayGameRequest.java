// Stand-in for Unipay's UnipayGameRequest (a billing service, not rebuilt): one payment.
package com.tencent.unipay.request;

public class UnipayGameRequest {
	public String openId;
	public String offerId;
	public String openKey;
	public String sessionId;
	public String sessionType;
	public String zoneId;
	public String pf;
	public String pfKey;
	public String acctType;
	public byte[] resData;
	public boolean isCanChange;
	public String saveValue;
}

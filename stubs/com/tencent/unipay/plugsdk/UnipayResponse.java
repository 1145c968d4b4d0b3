// Stand-in for Unipay's UnipayResponse (a billing service, not rebuilt): a payment's result.
package com.tencent.unipay.plugsdk;

public class UnipayResponse {
	public int resultCode;
	public String resultMsg;
	public int payChannel;
	public int payState;
	public int realSaveNum;
	public int provideState;
	public String extendInfo;
}

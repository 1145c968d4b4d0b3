// Stand-in for Unipay's UnipayPlugTools (a billing service, not rebuilt): there is no server to point.
package com.tencent.unipay.plugsdk;

import android.content.Context;

public class UnipayPlugTools {
	public UnipayPlugTools(Context context) {
	}

	public void setUrlForTest() {
	}
}

// Stand-in for Tencent MSDK's LoginRet (a sign-in service, not rebuilt): a login result or record.
package com.tencent.msdk.api;

import java.util.ArrayList;
import java.util.List;

public class LoginRet {
	public int flag;
	public String desc = "";
	public int platform;
	public String open_id = "";
	public String pf = "";
	public String pf_key = "";
	public List<TokenRet> token = new ArrayList<TokenRet>();

	/** The value of the token of that type, or "" when the account has none. */
	public String getTokenByType(int type) {
		for (TokenRet tr : token) {
			if (tr.type == type) {
				return tr.value;
			}
		}
		return "";
	}
}

// Replacement for Tencent analytics' StatConfig: the device id (mid), made once per install and
// kept in the app's SharedPreferences.
package com.tencent.stat;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class StatConfig {
	public static String getMid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("tencent_stat", Context.MODE_PRIVATE);
		String mid = prefs.getString("mid", null);
		if (mid == null) {
			mid = UUID.randomUUID().toString();
			prefs.edit().putString("mid", mid).commit();
		}
		return mid;
	}
}

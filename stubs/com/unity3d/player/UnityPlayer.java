// Stand-in for Unity's UnityPlayer (the engine, not rebuilt): each message that the game's scripts
// would receive goes to the log instead.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.d("Unity", "UnitySendMessage " + gameObject + "." + method + ": " + message);
	}
}

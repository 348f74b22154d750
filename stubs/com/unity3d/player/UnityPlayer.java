// Stand-in for the Unity engine's UnityPlayer (the engine is not rebuilt here): a message that
// would go to the engine is written to the log instead.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", "UnitySendMessage " + gameObject + "." + method + "(" + message + ")");
	}
}

/*
 * Logs an event with an optional result and passes it as one "event#result" string to
 * nativeCallback on Unity's Main object, ignoring any exception.
 */
package com.garbelio.android.util;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityMessage {

	public static void sendMessage(String event) {
		sendMessage(event, null);
	}
	
	public static void sendMessage(String event, String result) {
		try {
			Log.d("android-library", event + "#" + result);
			UnityPlayer.UnitySendMessage("Main", "nativeCallback", event + "#" + result);
		} catch(Exception ex) {
		}
	}
}

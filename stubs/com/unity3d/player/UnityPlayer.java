package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity's player, which hosts this plug-in in the game. It holds the activity that
 * Unity runs in and logs each message Unity would receive, under the tag "Unity".
 */
public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        // Only logs here; Unity would call the named method on that game object.
        Log.i("Unity", gameObject + "." + method + ": " + message);
    }
}

/*
 * Stand-in for the Unity engine's player (the engine is not rebuilt here): it holds the current
 * activity and hands each message for the game's scripts on by logging it under one tag.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i(TAG, gameObject + "." + method + "(" + message + ")");
    }
}

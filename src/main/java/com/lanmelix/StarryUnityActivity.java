/*
 * Hosts the Unity player and forwards Android lifecycle events to the game's SDK helpers. On
 * creation it sets up a PayMgr bound to this activity. Activity results go to FacebookMgr's
 * callback manager before the default handling, and pause and resume are relayed to PayMgr. Low
 * memory and destruction are reported to the Unity object "SdkHelper".
 */
package com.lanmelix;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class StarryUnityActivity extends UnityPlayerActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("StarryUnityActivity", "onCreate called!");
        
        // Init Pay manager
        PayMgr payMgr = new PayMgr();
        payMgr.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        FacebookMgr.callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPause() {
        super.onPause();   
        // PayMgr's pause and resume hooks are called on the class, so they don't need the instance
        // created in onCreate.
        PayMgr.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();   
        PayMgr.onResume();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        // Notify the Unity side of the low memory warning
        UnityPlayer.UnitySendMessage("SdkHelper", "onLowMemory", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();   
        // The empty-argument message is sent only after the base class has finished its own
        // teardown.
        UnityPlayer.UnitySendMessage("SdkHelper", "onActivityDestroy", "");
    }
}

package com.lanmelix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Starts the game's activity as Android does, then runs the call that the game's scripts make at start. */
@RunWith(RobolectricTestRunner.class)
public class StarryUnityActivityExample {
    @Test
    public void start() {
        // Sends Robolectric's captured log to standard output so the messages show when run.
        ShadowLog.stream = System.out;
        Robolectric.buildActivity(StarryUnityActivity.class).setup();
        // Init comes after the activity is set up, as at game start.
        FacebookMgr.FacebookInit();
        System.out.println("Messages to Unity: " + SdkHelperTest.sentToUnity());
    }
}

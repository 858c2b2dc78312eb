/*
 * Checks SdkHelper's queries and the activity's messages to Unity in a Robolectric activity. It
 * also supplies logs() and sentToUnity(), which the other tests import to read what was logged
 * during a test.
 */
package com.lanmelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.facebook.app.unity.R;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkHelperTest {
    private ActivityController<StarryUnityActivity> controller;

    /**
     * Returns the messages of every line logged under the tag, in the order they were logged.
     */
    static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
    }

    /**
     * Messages to Unity are whatever is logged under UnityPlayer's tag.
     */
    static List<String> sentToUnity() {
        return logs(UnityPlayer.TAG);
    }

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(StarryUnityActivity.class).setup();
    }

    @Test
    public void lowMemoryAndDestroyAreSentToUnity() {
        controller.get().onLowMemory();
        // Running the lifecycle down to destroy is expected to send the destroy message after the
        // low-memory one.
        controller.pause().stop().destroy();
        assertEquals(Arrays.asList("SdkHelper.onLowMemory()", "SdkHelper.onActivityDestroy()"), sentToUnity());
    }

    @Test
    public void metaDataAnswersManifestKeys() {
        // The manifest meta-data value is expected to match the Facebook app id string resource,
        // and an unknown key gives null.
        assertEquals(controller.get().getString(R.string.facebook_app_id),
                SdkHelper.getMetaData("com.facebook.sdk.ApplicationId"));
        assertNull(SdkHelper.getMetaData("com.facebook.sdk.Missing"));
    }

    @Test
    public void deviceIdStaysTheSame() {
        assertEquals(SdkHelper.getDeviceID(), SdkHelper.getDeviceID());
    }

    @Test
    public void installedAppsIncludeOwnPackageOnly() {
        // The test app's own package counts as installed, and an unknown one does not.
        assertTrue(SdkHelper.isAppInstalled("com.zalmero.gp"));
        assertFalse(SdkHelper.isAppInstalled("com.example.absent"));
    }

    /**
     * The qualifier sets the screen size: large is expected to count as pad, and normal is not.
     */
    @Test
    @Config(qualifiers = "large")
    public void largeScreenIsPad() {
        assertTrue(SdkHelper.isPad());
    }

    @Test
    @Config(qualifiers = "normal")
    public void normalScreenIsNotPad() {
        assertFalse(SdkHelper.isPad());
    }
}

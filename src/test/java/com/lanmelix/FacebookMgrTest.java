/*
 * Checks FacebookMgr's login, share and event calls against the Facebook stubs in a Robolectric
 * activity, judging them by what reaches Unity and the logs. A login or share starts a screen for
 * a result. A test takes that screen with started() and answers it with answer(), which idles the
 * main looper so callbacks the stubs post have run before the asserts.
 */
package com.lanmelix;

import static com.lanmelix.SdkHelperTest.logs;
import static com.lanmelix.SdkHelperTest.sentToUnity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.GraphRequest;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.ShareDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookMgrTest {
    private Activity activity;

    /**
     * Throws when nothing was started, since the shadow then gives null; tests that expect no
     * screen read the shadow directly.
     */
    private Intent started() {
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Idles the main looper so callbacks posted meanwhile, such as a Graph reply, run before the
     * test goes on.
     */
    private void answer(Intent request, int resultCode, Intent data) {
        shadowOf(activity).receiveResult(request, resultCode, data);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Expiry is compared with the clock in milliseconds, so 0 is already expired and
     * Long.MAX_VALUE never expires.
     */
    private static Intent token(String token, String userId, long expires) {
        return new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, token)
                .putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra(LoginManager.EXTRA_EXPIRES, expires);
    }

    @Before
    public void start() {
        activity = Robolectric.buildActivity(StarryUnityActivity.class).setup().get();
        FacebookMgr.FacebookInit();
    }

    @Test
    public void loginSendsTokenAndFetchesFriends() throws Exception {
        // Friends data for u1, the user id that the login result below carries.
        GraphRequest.putGraphData("/u1/friends", new JSONObject("{\"data\":[{\"id\":\"f1\"}]}"));
        FacebookMgr.FacebookLogin();
        Intent login = started();
        assertEquals(Arrays.asList("public_profile", "email", "user_friends"),
                login.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS));
        answer(login, Activity.RESULT_OK, token("tok1", "u1", Long.MAX_VALUE));
        assertEquals(Arrays.asList("SdkHelper.FacebookToken(tok1)"), sentToUnity());
        assertTrue(logs(FacebookMgr.TAG).contains("onGetFriends: [{\"id\":\"f1\"}]"));
        assertTrue(FacebookMgr.isLoggedIn());

        // A second login while logged in is expected to drop the token at once and open a new
        // login screen.
        FacebookMgr.FacebookLogin();
        assertFalse(FacebookMgr.isLoggedIn());
        assertNotNull(started());
    }

    @Test
    public void loginCancelErrorAndExpiredToken() {
        FacebookMgr.FacebookLogin();
        Intent login = started();
        // One request is answered three times: no data counts as cancel, an error extra counts as
        // error even with RESULT_CANCELED, and expiry 0 gives a token that is sent to Unity but
        // does not leave the user logged in.
        answer(login, Activity.RESULT_CANCELED, null);
        answer(login, Activity.RESULT_CANCELED, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "denied"));
        answer(login, Activity.RESULT_OK, token("old", "u2", 0));
        assertFalse(FacebookMgr.isLoggedIn());
        // No Graph data exists for u2, so the stub replies without JSON and a failure is logged.
        assertTrue(logs(FacebookMgr.TAG).contains("error friends data"));
        assertEquals(Arrays.asList("SdkHelper.FacebookToken(onCancel)", "SdkHelper.FacebookToken(onError)",
                "SdkHelper.FacebookToken(old)"), sentToUnity());
    }

    @Test
    public void shareLinkAndPhotoReportResults() throws Exception {
        FacebookMgr.doShare("{\"shareType\":0,\"shareUrl\":\"https://example.com/g\",\"shareText\":\"\",\"imgPath\":\"\"}");
        Intent link = started();
        assertEquals("https://example.com/g", link.getStringExtra(ShareDialog.EXTRA_LINK));
        answer(link, Activity.RESULT_OK, null);

        // A real 4 by 4 PNG on disk, so the photo share has a file to read.
        File image = new File(activity.getCacheDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FacebookMgr.doShare(new JSONObject().put("shareType", 2).put("shareUrl", "").put("shareText", "my score")
                .put("imgPath", image.getPath()).toString());
        Intent photo = started();
        assertEquals(Arrays.asList("my score"), photo.getStringArrayListExtra(ShareDialog.EXTRA_CAPTION));
        assertNotNull(photo.getParcelableArrayListExtra(ShareDialog.EXTRA_PHOTO).get(0));
        answer(photo, Activity.RESULT_CANCELED, null);
        answer(photo, Activity.RESULT_CANCELED, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "failed"));
        // The answers map success, cancel and error to 1, 2 and 3, in the order they were given
        // above.
        assertEquals(Arrays.asList("SdkHelper.FacebookShareCallBack(1)", "SdkHelper.FacebookShareCallBack(2)",
                "SdkHelper.FacebookShareCallBack(3)"), sentToUnity());
    }

    @Test
    public void shareWithoutImageOrKeySendsNothing() {
        // A missing image file and a JSON without shareText or imgPath must each start nothing and
        // send nothing to Unity.
        FacebookMgr.doShare("{\"shareType\":2,\"shareUrl\":\"\",\"shareText\":\"\",\"imgPath\":\"/absent.png\"}");
        FacebookMgr.doShare("{\"shareType\":0,\"shareUrl\":\"https://example.com/g\"}");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertTrue(sentToUnity().isEmpty());
    }

    @Test
    public void logEventRenamesRegisterOnly() {
        FacebookMgr.logEvent("register");
        FacebookMgr.logEvent("level_up");
        assertEquals(Arrays.asList("fb_mobile_complete_registration", "level_up"), logs(AppEventsLogger.TAG));
    }
}

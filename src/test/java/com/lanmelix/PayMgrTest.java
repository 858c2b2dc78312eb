/*
 * Checks PayMgr's product loading, purchase reports and consumption against the billing stub. Each
 * test starts with a, b and c in the stub catalogue, payment off, and only a and b loaded by
 * PayMgr. Stub replies are posted to the main looper, so each step idles it before reading the
 * results sent to Unity.
 */
package com.lanmelix;

import static com.lanmelix.SdkHelperTest.sentToUnity;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PayMgrTest {
    /**
     * Each pay result is this prefix, a JSON object and a closing ')). payResult cuts off both
     * ends, so a message ending in ('{"code":0}')) yields {"code":0}.
     */
    private static final String PAY_RESULT = "SdkHelper.evalString(onGooglePayResult('";

    private ActivityController<StarryUnityActivity> controller;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static JSONObject payResult(String sent) throws Exception {
        return new JSONObject(sent.substring(PAY_RESULT.length(), sent.length() - "'))".length()));
    }

    @Before
    public void launch() {
        BillingClient.addProduct("a", "$0.99", "USD");
        BillingClient.addProduct("b", "€1,99", "EUR");
        BillingClient.addProduct("c", "$4.99", "USD");
        BillingClient.setPaid(false);
        controller = Robolectric.buildActivity(StarryUnityActivity.class).setup();
        PayMgr.setSkuList("a,b");
        idle();
    }

    @Test
    public void skuDetailAnswersLoadedProductsOnly() {
        assertEquals("{\"productId\":\"a\",\"price\":\"$0.99\",\"currency\":\"USD\"}", PayMgr.getSkuDetail("a"));
        // c is in the catalogue but not in the loaded list, so an empty string is expected.
        assertEquals("", PayMgr.getSkuDetail("c"));
    }

    @Test
    public void payReportsUnknownUnpaidAndPaid() throws Exception {
        // An unloaded product gives code 1 at once. Unpaid, the stub cancels the purchase, which
        // again gives 1. Paid, the result is 0 with a token.
        PayMgr.pay("c");
        PayMgr.pay("a");
        idle();
        BillingClient.setPaid(true);
        PayMgr.pay("b");
        idle();
        List<String> sent = sentToUnity();
        assertEquals(PAY_RESULT + "{\"code\":1,\"msg\":\"no productId c\"}'))", sent.get(0));
        assertEquals(1, payResult(sent.get(1)).getInt("code"));
        JSONObject paid = payResult(sent.get(2));
        String token = paid.getString("token");
        assertEquals(0, paid.getInt("code"));
        // signtureData is the URL-encoded original JSON that the stub builds from the product and
        // the token.
        assertEquals(URLEncoder.encode("{\"productId\":\"b\",\"purchaseToken\":\"" + token + "\"}", "utf-8"),
                paid.getString("signtureData"));
        assertEquals(3, sent.size());

        PayMgr.consumeProduct(token);
        idle();
    }

    @Test
    public void consumedPurchaseIsNoLongerReportedOnResume() throws Exception {
        BillingClient.setPaid(true);
        PayMgr.pay("a");
        idle();
        // Resuming reports the still-owned purchase again, so the same message appears twice.
        controller.pause().resume();
        idle();
        List<String> sent = sentToUnity();
        assertEquals(Arrays.asList(sent.get(0), sent.get(0)), sent);

        PayMgr.consumeProduct(payResult(sent.get(0)).getString("token"));
        idle();
        controller.pause().resume();
        idle();
        // After consuming, the stub owns nothing, so a second resume sends no more.
        assertEquals(2, sentToUnity().size());
    }
}

/*
 * Wraps Play Billing for one-time in-app products and reports results to Unity as
 * onGooglePayResult(...) script strings sent through SdkHelper.evalString. init must run first,
 * because it stores the instance and activity in the static fields that pay, setSkuList, onResume
 * and consumeProduct rely on, and it starts the billing connection whose state is recorded in
 * mIsSetup. A requested product id waits in mPayProductId. tryToPay then either launches the
 * billing flow, loads product details and retries from that query's callback, or reports a
 * failure. Purchases from the update listener or from queryPurchases are passed to Unity with the
 * token and URL-encoded signature data, and Unity is expected to call consumeProduct with that
 * token.
 */
package com.lanmelix;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PayMgr {
	/**
	 * These values become the "code" field of the JSON sent to Unity.
	 */
	static public final int PAYRESULT_SUCCESS = 0 ;
	static public final int PAYRESULT_FAIL = 1 ;
	static public final int PAYRESULT_CANCEL = 2 ;
	static public final int PAYRESULT_TIMEOUT = 3 ;

	private static final String TAG = "PayMgr";
	/**
	 * Product ids used to query details. The array stays empty until setSkuList supplies ids.
	 */
	private static String[] mSkuList = {};

	private BillingClient billingClient;
	static Activity mActivity;
	static PayMgr mHelper;
	/**
	 * Null means details have not been loaded yet. tryToPay treats null as a signal to query
	 * first.
	 */
	List<ProductDetails> mSkuDetailsList = null;
	/**
	 * An empty string means no purchase is waiting to launch.
	 */
	String mPayProductId = "";
	boolean mIsSetup = false;
	/**
	 * True while a consume is in progress. While it is set, queryPurchases does nothing, so the
	 * purchase being consumed is not reported again.
	 */
	boolean mIsHandlePurchase = false;
	
	public void init(Activity activity) {
		mHelper = this;
		mActivity = activity;

		billingClient= BillingClient.newBuilder(activity)
			.setListener(purchaseUpdateListener)
			.enablePendingPurchases()
			.build();

		billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                   // This flag only records the connection state. No shown method checks it before
                   // calling billingClient.
                   mIsSetup = true;
                } else {
                    mIsSetup = false;
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                mIsSetup = false;
            }
        });
	}

	private PurchasesUpdatedListener purchaseUpdateListener =
        new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // On OK, each purchase in the list is handed on. A user cancel is reported with
                // PAYRESULT_FAIL and only the debug message. Any other code appends the response
                // code and " onPurchasesUpdated" to the message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
 					payResult(PAYRESULT_FAIL, billingResult.getDebugMessage());
                } else {
                    // Handle any other error codes.
 					payResult(PAYRESULT_FAIL, billingResult.getDebugMessage() + " " + billingResult.getResponseCode() + " onPurchasesUpdated");
                }
            }
        };

	/**
	 * Requires init. It re-queries owned purchases so that any purchase not yet consumed is
	 * reported to Unity again.
	 */
	public static void onResume(){
		Log.d(TAG, "onResume");
		mHelper.queryPurchases();
	}
   	public static void onPause(){}
   
   	/**
   	 * Each id in mSkuList becomes an INAPP product. When the query succeeds, the stored list lets
   	 * tryToPay launch a purchase that was waiting for details, and queryPurchases then reports any
   	 * purchase still owned.
   	 */
   	void querySkuDetails()
	{
		List<String> consumesIds = Arrays.asList(mSkuList);

		// 需要把消耗品的id传进去
		List<QueryProductDetailsParams.Product> products = new ArrayList<>();
		for (String productId : consumesIds)
		{
			QueryProductDetailsParams.Product product=QueryProductDetailsParams.Product.newBuilder()// 在这里添加消耗品
					.setProductId(productId)
					.setProductType(BillingClient.ProductType.INAPP)
					.build();
			products.add(product);

		}
		QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
				.setProductList(products)
				.build();

		billingClient.queryProductDetailsAsync(queryProductDetailsParams,((billingResult, productDetailsList) -> {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
			{
				mSkuDetailsList = productDetailsList;
				mHelper.tryToPay();
				mHelper.queryPurchases();
			}
			else
			{
				payResult(PAYRESULT_FAIL,"querySkuDetailsAsync fail! " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
			}
		}));
	}

	/**
	 * If the details are not loaded yet, tryToPay starts the query, and the purchase launches from
	 * that query's callback.
	 */
	public static void pay(String productId) {
		mHelper.mPayProductId = productId;
		mHelper.tryToPay();
	}

	/**
	 * The message is inserted as written. For example, payResult(1, "x") sends
	 * onGooglePayResult('{"code":1,"msg":"x"}').
	 */
	static void payResult(int result, String msg) {
		Log.d(TAG, "google payResult : " + result + " msg : " + msg);
		SdkHelper.evalString("onGooglePayResult('{\"code\":" + result + ",\"msg\":\"" + msg + "\"}')");
	}

	static void paySuccess(String token, String signatureUrlEncode, String signatureDataUrlEncode) {
		// The keys "signture" and "signtureData" must match what the Unity side parses.
		SdkHelper.evalString("onGooglePayResult('{\"code\":" + PAYRESULT_SUCCESS + ",\"token\":\"" + token + "\",\"signture\":\"" + signatureUrlEncode + "\",\"signtureData\":\"" + signatureDataUrlEncode + "\"}')");
	}
   	
	static void setSkuList(String skuList) {
		Log.d(TAG, "setSkuList : " + skuList);
		// For example, "a,b" gives ["a","b"]. An input made only of commas, such as ",", splits to
		// zero elements and keeps the previous list. Details are queried again in both cases.
		String[] skuLists = skuList.split(",");
		if(skuLists.length > 0)
			mSkuList = skuLists;

		mHelper.querySkuDetails();
	}
   
	/**
	 * Returns a JSON string with productId, formatted price and currency code, or "" when details
	 * are not loaded or the id is absent.
	 */
	static String getSkuDetail(String skuId) {

		if (mHelper.mSkuDetailsList == null)
			return "";

		for (ProductDetails skuDetail : mHelper.mSkuDetailsList) {
			if (skuDetail.getProductId().equals(skuId)) {
				ProductDetails.OneTimePurchaseOfferDetails purchaseOfferDetails=skuDetail.getOneTimePurchaseOfferDetails();

				String desc = "{\"productId\":\"" + skuDetail.getProductId() + "\",\"price\":\"" + purchaseOfferDetails.getFormattedPrice() + "\",\"currency\":\"" + purchaseOfferDetails.getPriceCurrencyCode() + "\"}";
				Log.d(TAG, "getSkuDetail = " + desc);
				return desc;
			}
		}

		return "";
	}
   
	/**
	 * Needs a pending id. With no details loaded it queries first, and the query callback calls
	 * this method again.
	 */
	void tryToPay() {
		if (mPayProductId == "" )
			return;

		if (mSkuDetailsList == null)
		{
			querySkuDetails();
			return;
		}

		for (ProductDetails p : mSkuDetailsList) {
			if (p.getProductId().equals(mPayProductId)) {
				List<BillingFlowParams.ProductDetailsParams> productList =  new ArrayList<>();
				productList.add(BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(p).build());
				// The id is cleared before launching, so a later call from the query callback
				// cannot start the same flow a second time.
				mPayProductId = "";
				BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productList).build();
				billingClient.launchBillingFlow(mActivity, flowParams);
				return;
			}
		}

		// The unknown id is reported before it is cleared, so the message names it, e.g. "no
		// productId gem_1".
		payResult(PAYRESULT_FAIL, "no productId " + mPayProductId);
		mPayProductId = "";
	}
   
	/**
	 * Only the first purchase in PURCHASED state is reported per query, and pending purchases are
	 * skipped. Any further owned purchases come out on later queries, once earlier ones are
	 * consumed.
	 */
	void queryPurchases() {
		if (mIsHandlePurchase)
			return;

		final QueryPurchasesParams queryPurchasesParams=QueryPurchasesParams.newBuilder()
				.setProductType(BillingClient.ProductType.INAPP)
				.build();

		billingClient.queryPurchasesAsync(queryPurchasesParams, (billingResult, purchasesList) -> {
			if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
			{

				if (purchasesList != null)
				{
					// 只处理第一个已购买的订单
					for (Purchase purchase: purchasesList)
					{
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
						{
							handlePurchase(purchase);
							break;
						}
					}
				}
			}
		});
	}

	void handlePurchase(Purchase purchase){
		try {
			// The signature and the original purchase JSON are URL-encoded so they can sit inside
			// the quoted JSON string. If encoding throws, nothing is sent to Unity.
			String signatureUrlEncode = URLEncoder.encode(purchase.getSignature(),"utf-8");
			String signatureDataUrlEncode = URLEncoder.encode(purchase.getOriginalJson(),"utf-8");
			paySuccess(purchase.getPurchaseToken(), signatureUrlEncode, signatureDataUrlEncode);
		} catch (Exception e) {
			mIsHandlePurchase = false;
			e.printStackTrace();
		}
	}
	
	static void consumeProduct(String token) {
		// The consume is posted to the activity's UI thread. It uses the static mHelper and
		// mActivity that init stored.
		mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {        
                mHelper.doConsume(token);
            }
        });
	}
	/**
	 *  消耗品
	 */
	private void doConsume(String token){
		try {
			ConsumeParams consumeParams = ConsumeParams.newBuilder()
					.setPurchaseToken(token)
					.build();

			// The flag is set before consumeAsync so that queries running during the consume skip
			// this purchase. The response listener clears it whatever the result.
			mIsHandlePurchase = true;
			ConsumeResponseListener listener = new ConsumeResponseListener() {
				@Override
				public void onConsumeResponse(BillingResult billingResult, String s) {
					mIsHandlePurchase = false;

					if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK)
					{

					}

				}
			};

			billingClient.consumeAsync(consumeParams, listener);
		} catch (Exception e) {
			mIsHandlePurchase = false;
			e.printStackTrace();
		}
	}
}

/*
 * Stand-in for Google Play Billing's client (the billing service is not rebuilt here). It sells
 * from a catalogue that only a test's own call fills, and answers unpaid unless a test's own call
 * switches payment on; a paid purchase stays owned until it is consumed. Answers come on the main
 * looper.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    private static final BillingResult OK = new BillingResult(BillingResponseCode.OK, "");

    private static final Map<String, ProductDetails> catalogue = new HashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static boolean paid;

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static void addProduct(String productId, String formattedPrice, String priceCurrencyCode) {
        catalogue.put(productId, new ProductDetails(productId, formattedPrice, priceCurrencyCode));
    }

    public static void setPaid(boolean pays) {
        paid = pays;
    }

    /**
     * The context is ignored here, though the real client needs it to reach Google Play.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Always succeeds here, while the real client can report the billing service as unavailable.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(OK));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener detailsListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.getProductList()) {
            if (catalogue.containsKey(product.getProductId())) {
                details.add(catalogue.get(product.getProductId()));
            }
        }
        handler.post(() -> detailsListener.onProductDetailsResponse(OK, details));
    }

    /**
     * Reads only the first product and shows no purchase screen; the outcome comes from setPaid
     * instead of the user.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.getProductDetailsParamsList().get(0).getProductDetails().getProductId();
        handler.post(() -> {
            if (!paid) {
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "unpaid"), null);
                return;
            }
            Purchase purchase = new Purchase(productId, UUID.randomUUID().toString());
            owned.add(purchase);
            listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
        });
        return OK;
    }

    /**
     * Ignores the product type here, while the real query returns only purchases of the requested
     * type.
     */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener purchasesListener) {
        List<Purchase> purchases = new ArrayList<>(owned);
        handler.post(() -> purchasesListener.onQueryPurchasesResponse(OK, purchases));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        String token = params.getPurchaseToken();
        BillingResult result = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(token))
                ? OK
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "not owned " + token);
        handler.post(() -> consumeListener.onConsumeResponse(result, token));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}

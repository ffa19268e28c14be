// Stand-in for Google Play Billing's BillingClient (a billing service that answers unpaid). It connects,
// answers product queries from the small price table below (unknown ids left out), ends every billing flow
// with USER_CANCELED and no purchase unless a test called setPaidForTest for that product, and consumes OK.
// All listeners are called on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    // store id, title, formatted price
    private static final String[][] PRICES = {
            {"noads_30", "Remove Ads 30 days", "$1.99"},
            {"noads_365", "Remove Ads 1 year", "$9.99"},
            {"vip_7", "VIP Tips 7 days", "$2.99"},
            {"vip_30", "VIP Tips 30 days", "$7.99"},
    };

    private static final Set<String> paidForTest = new HashSet<>();
    private static int orderCounter;

    // For tests only: from now on a billing flow for this store id ends paid (OK with a Purchase of it).
    public static void setPaidForTest(String productId) {
        paidForTest.add(productId);
    }

    // For tests only: undoes every setPaidForTest.
    public static void clearPaidForTest() {
        paidForTest.clear();
    }

    private final PurchasesUpdatedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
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

    public void startConnection(BillingClientStateListener stateListener) {
        handler.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (String[] price : PRICES) {
                if (price[0].equals(product.productId)) {
                    found.add(new ProductDetails(price[0], price[1], price[2]));
                }
            }
        }
        handler.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        if (paidForTest.contains(productId)) {
            orderCounter++;
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(new Purchase(productId, "test-token-" + productId + "-" + orderCounter, "GPA.TEST-" + orderCounter));
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases));
        } else {
            handler.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener consumeListener) {
        handler.post(() -> consumeListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken));
    }
}

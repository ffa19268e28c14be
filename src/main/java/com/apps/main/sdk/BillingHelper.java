/*
 * Wraps one shared Play Billing client, reached through INSTANCE, for one-time (in-app) products.
 * Each public call first goes through connect, which builds the client lazily and reuses a live
 * connection, then carries on in its callback: downloadPrices queries product details, buyProduct
 * opens the purchase screen and consumePurchasedProduct consumes a purchase by its token. Purchase
 * results do not come back through buyProduct but through the client's update listener, which
 * forwards them to the listener stored by the latest buyProduct call.
 */
package com.apps.main.sdk;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Play Billing for the in-app products: prices, purchase flow and consumption
public class BillingHelper {

    public static final BillingHelper INSTANCE = new BillingHelper();

    private BillingClient billingClient;
    /**
     * True only from a setup that answered OK until the next disconnect; while false, each call
     * starts a new connection.
     */
    private boolean connected = false;
    private PurchasesUpdatedListener purchaseListener;

    private BillingHelper() {
    }

    private interface ConnectionListener {
        void onConnected(boolean ok);
    }

    /**
     * When already connected, listener runs at once, on the caller's thread; otherwise it runs
     * later from the setup callback, with false if setup failed.
     */
    private void connect(Context context, ConnectionListener listener) {
        if (billingClient == null) {
            // Built once, from the application context rather than the first caller's activity.
            // The lambda reads purchaseListener when an update arrives, so results go to whichever
            // listener buyProduct stored last.
            billingClient = BillingClient.newBuilder(context.getApplicationContext())
                    .setListener((billingResult, purchases) -> purchaseListener.onPurchasesUpdated(billingResult, purchases))
                    .enablePendingPurchases()
                    .build();
        }
        if (connected) {
            listener.onConnected(true);
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                connected = billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK;
                listener.onConnected(connected);
            }

            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    /**
     * Ids are all queried as in-app products; the list holds only what the store returns, so it
     * need not match storeIds one to one.
     */
    public void downloadPrices(Activity activity, List<String> storeIds, BillingHelperListeners.BillingHelpersPriceDownloadListener listener) {
        connect(activity, ok -> {
            if (!ok) {
                listener.onError();
                return;
            }
            List<QueryProductDetailsParams.Product> products = new ArrayList<>();
            for (String id : storeIds) {
                products.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
            billingClient.queryProductDetailsAsync(
                    QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                    (billingResult, list) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            listener.onPricesDownloaded(list);
                        } else {
                            listener.onError();
                        }
                    });
        });
    }

    /**
     * The listener is stored before connecting so the launched flow's result reaches it; if the
     * connection fails, nothing launches and the listener is never called.
     */
    public void buyProduct(ProductDetails productDetails, Activity activity, PurchasesUpdatedListener listener) {
        purchaseListener = listener;
        connect(activity, ok -> {
            if (!ok) {
                return;
            }
            BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                    .setProductDetails(productDetails)
                    .build();
            billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(Collections.singletonList(params))
                    .build());
        });
    }

    /**
     * onConsumed fires in every case, after a failed connection or any consume result, so it only
     * signals that the attempt is over.
     */
    public void consumePurchasedProduct(Context context, Purchase purchase, BillingHelperListeners.BillingHelpersConsumeListener listener) {
        connect(context, ok -> {
            if (!ok) {
                listener.onConsumed();
                return;
            }
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                    (billingResult, token) -> listener.onConsumed());
        });
    }
}

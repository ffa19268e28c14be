package com.apps.main.sdk;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.util.List;

public class BillingHelperListeners {

    public interface BillingHelpersPriceDownloadListener {
        void onPricesDownloaded(List<ProductDetails> list);

        void onError();
    }

    public interface BillingHelpersPurchaseListener {
        void onPurchased(List<Purchase> purchases);
    }

    public interface BillingHelpersConsumeListener {
        void onConsumed();
    }
}

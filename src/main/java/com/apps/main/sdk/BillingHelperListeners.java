/*
 * Callbacks for BillingHelper: price downloads end in product details or an error; consumes end in
 * a bare completion.
 */
package com.apps.main.sdk;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public class BillingHelperListeners {

    public interface BillingHelpersPriceDownloadListener {
        void onPricesDownloaded(List<ProductDetails> list);

        void onError();
    }

    public interface BillingHelpersConsumeListener {
        void onConsumed();
    }
}

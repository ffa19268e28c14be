package com.apps.main.sdk.backup;

import com.android.billingclient.api.ProductDetails;
import com.apps.main.sdk.storage.StorePrice;

public class RemotePrice extends StorePrice {

    // The store's details for store_id, filled after the prices download; not part of the backend's JSON
    public transient ProductDetails store_sku_details;
}

/*
 * Shows two purchasable products, each with a list of price options, and runs their sale through
 * the Play billing flow. Once the activity exists it checks Play services, posts a request for the
 * product list to the backend, fills the promo texts, asks BillingHelper for store details of
 * every price's store_id, and builds one tappable row per price when those details arrive. A
 * tapped row starts a store purchase if the user is logged in, or offers a login popup if not. The
 * billing callback consumes each purchase and reports it to the backend under product id 20 or 21,
 * which saves the returned user data and posts a MenuRefreshEvent. The no_ads and pro_tips fields
 * carry the decoded products between these steps and are assigned only by the first backend
 * response.
 */
package com.apps.main.ui.account.purchasing;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.R;
import com.apps.main.sdk.BillingHelper;
import com.apps.main.sdk.BillingHelperListeners;
import com.apps.main.sdk.PurchaseChecker;
import com.apps.main.sdk.backup.RemotePrice;
import com.apps.main.sdk.backup.RemoteProduct;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.ui.TextFragment;
import com.apps.main.ui.account.BaseAccountFragment;
import com.apps.main.ui.account.LoginSignupFragment;
import com.apps.main.ui.account.events.MenuRefreshEvent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Passed as the PurchasesUpdatedListener to BillingHelper.buyProduct, so purchase results come
 * back to onPurchasesUpdated on this instance.
 */
public class BuyOptionsFragment extends BaseAccountFragment implements PurchasesUpdatedListener {

    /**
     * Decoded from the response entry "20"; it stays null until startDownload succeeds, and
     * fillPromos and handlePurchase read it without a null check.
     */
    RemoteProduct no_ads;
    RemoteProduct pro_tips;

    /**
     * Read only once, in onActivityCreated, to hide a section; changing them after that has no
     * effect on the shown view.
     */
    public boolean showRemoveAds,showVip;

    public BuyOptionsFragment(boolean showRemoveAds, boolean showVip) {
        this.showVip=showVip;
        this.showRemoveAds=showRemoveAds;
    }

    /**
     * Shows both product sections.
     */
    public BuyOptionsFragment(){
        this.showVip=true;
        this.showRemoveAds=true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is inherited and used by every findViewById below, so it must be set here
        // before onActivityCreated runs.
        rootView = inflater.inflate(R.layout.fragment_vip_buy, container, false);
        return rootView;
    }


    /**
     * Any status other than SUCCESS, such as missing, outdated or disabled services, counts as
     * unavailable.
     */
    public boolean isGooglePlayServicesAvailable(Context context) {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(context);
        if (status != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(!showRemoveAds){
            rootView.findViewById(R.id.buy_parent_1).setVisibility(View.GONE);
        }

        if(!showVip){
            rootView.findViewById(R.id.buy_parent_2).setVisibility(View.GONE);
        }





        // Without Play services no backend request is sent and only the no_buy message stays
        // visible.
        if (isGooglePlayServicesAvailable(GlobalSingleton.activity)) {
            startDownload();
        } else {
            showNoBuy();
        }

    }



    /**
     * Hides both sections regardless of showRemoveAds and showVip.
     */
    public void showNoBuy() {
        rootView.findViewById(R.id.no_buy).setVisibility(View.VISIBLE);
        rootView.findViewById(R.id.buy_parent_1).setVisibility(View.GONE);
        rootView.findViewById(R.id.buy_parent_2).setVisibility(View.GONE);
    }


    /**
     * Both products must already be decoded. A null or empty promo hides its text view instead of
     * leaving the layout's own text; for example promo "" makes promo_1 GONE.
     */
    private void fillPromos(){
        TextView promo_1=rootView.findViewById(R.id.promo_1);
        TextView promo_2=rootView.findViewById(R.id.promo_2);
        if(no_ads.promo!=null){
            if(no_ads.promo.length()!=0){
                promo_1.setText(no_ads.promo);
            }
            else{promo_1.setVisibility(View.GONE);}
        }
        else{promo_1.setVisibility(View.GONE);}
        if(pro_tips.promo!=null){
            if(pro_tips.promo.length()!=0){
                promo_2.setText(pro_tips.promo);
            }
            else{promo_2.setVisibility(View.GONE);}
        }
        else{promo_2.setVisibility(View.GONE);}
    }

    /**
     * Expects a reply shaped as status_code plus either a response object holding entries "20" and
     * "21" or a message string.
     */
    private void startDownload() {
        showLoading();
        JSONObject parent = new JSONObject();
        try {
            parent.put("function","get_purchase_products");
        } catch (Exception e) {
        }

        String finalData = parent.toString();
        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(GlobalSingleton.activity);
        // Volley sends the JSON string as the form field named data through getParams, not as a
        // raw request body.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/clients/main/apps/app/purchase_api_v1.php",
                response -> {
                    hideLoading();

                    try {
                        JSONObject x = new JSONObject(response);
                        // With no status_code nothing is shown apart from hiding the loader; a
                        // missing "response", "20" or "21" throws JSONException and ends in the
                        // generic toast.
                        if (x.has("status_code")) {
                            int status_code = x.getInt("status_code");
                            if (status_code == 200) {
                                Gson gson_products = new GsonBuilder()
                                        .create();
                                // Gson fills RemoteProduct by matching JSON field names; the same
                                // keys 20 and 21 are later sent as product_id in buyProductRemote.
                                no_ads = gson_products.fromJson(x.getJSONObject("response").getJSONObject("20").toString(), RemoteProduct.class);
                                pro_tips = gson_products.fromJson(x.getJSONObject("response").getJSONObject("21").toString(), RemoteProduct.class);

                                fillPromos();
                                // Store prices can only be requested after both products decode,
                                // since the store ids come from their price lists.
                                startGooglePricesDownload(no_ads, pro_tips);


                            } else {
                                Toast.makeText(GlobalSingleton.activity, x.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(GlobalSingleton.activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }
                    hideLoading();
                },
                error -> {
                    hideLoading();
                    Toast.makeText(GlobalSingleton.activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", finalData);
                return params;
            }
        };
        queue.add(stringRequest);
    }


    /**
     * Every price needs store_sku_details with one-time offer details; otherwise getFormattedPrice
     * throws, the exception is caught in putProductsInInterface, and rows added before the failing
     * price remain.
     */
    private void initProTipsInterface(RemoteProduct product){

        ((TextView)rootView.findViewById(R.id.title_2)).setText(product.name);

        rootView.findViewById(R.id.info_2).setOnClickListener(view->{

            TextFragment fragment=new TextFragment();
            fragment.url="https://shop.example/clients/main/apps/app/info_2.html";
            fragment.title="3+ Combo Info";

            addFragmentWithTag(fragment, "2_TX", getBaseActivity());
        });

        LinearLayout parent=rootView.findViewById(R.id.parent_2);
        // Clearing first keeps rows from doubling if this runs again.
        parent.removeAllViews();

        // One row per price, in the order the backend listed them.
        for(RemotePrice price:product.prices){
            View view=LayoutInflater.from(getContext()).inflate(R.layout.cell_product_price_2,parent,false);
            TextView tv1,tv2;
            tv1=view.findViewById(R.id.txt_1);
            tv2=view.findViewById(R.id.txt_2);
            tv1.setText(price.text);
            tv2.setText(price.store_sku_details.getOneTimePurchaseOfferDetails().getFormattedPrice());
            // The lambda captures this loop's price, so each row buys its own option.
            view.setOnClickListener(view1->{
                if(SharedPrefsHandler.isLoggedIn(GlobalSingleton.activity)){
                    buyProduct(21,price);
                }
                else{
                    showLoginPopup();
                }
            });
            parent.addView(view);
        }
    }

    /**
     * Builds the no_ads section the same way as initProTipsInterface, with its own row layout and
     * product id 20.
     */
    private void initNoAdsInterface(RemoteProduct product) {
        ((TextView) rootView.findViewById(R.id.title_1)).setText(product.name);

        rootView.findViewById(R.id.info_1).setOnClickListener(view -> {

            TextFragment fragment = new TextFragment();
            fragment.url = "https://shop.example/clients/main/apps/app/info_1.html";
            fragment.title = "Remove Ads Info";

            addFragmentWithTag(fragment, "1_TX", getBaseActivity());
        });

        LinearLayout parent = rootView.findViewById(R.id.parent_1);
        parent.removeAllViews();
        for (RemotePrice price : product.prices) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.cell_product_price, parent, false);
            TextView tv1, tv2;
            tv1 = view.findViewById(R.id.txt_1);
            tv2 = view.findViewById(R.id.txt_2);
            tv1.setText(price.text);
            tv2.setText(price.store_sku_details.getOneTimePurchaseOfferDetails().getFormattedPrice());
            view.setOnClickListener(view1 -> {
                if (SharedPrefsHandler.isLoggedIn(GlobalSingleton.activity)) {
                    buyProduct(20, price);
                } else {
                    showLoginPopup();
                }
            });
            parent.addView(view);
        }
    }


    /**
     * Any failure while building or showing the dialog is swallowed, so the user then sees no
     * popup.
     */
    private void showLoginPopup() {
        try {
            LayoutInflater li = LayoutInflater.from(GlobalSingleton.activity);

            View dialogView = li.inflate(R.layout.z_sy_login_vip_popup_b, null);
            AlertDialog.Builder alert = new AlertDialog.Builder(GlobalSingleton.activity);

            alert.setView(dialogView);

            final AlertDialog d = alert.create();

            d.setCancelable(true);
            // A transparent window lets the custom layout's own background shape show.
            d.getWindow().setBackgroundDrawable(
                    new ColorDrawable(Color.TRANSPARENT));

            dialogView.findViewById(R.id.btn_later).setOnClickListener(v -> {
                d.cancel();
            });
            dialogView.findViewById(R.id.btn_submit).setOnClickListener(v -> {
                redirectToLogin();
                d.cancel();
            });

            d.show();

        } catch (Exception e) {
        }
    }


    private void redirectToLogin() {
        LoginSignupFragment fragment = new LoginSignupFragment();
        addFragmentWithTag(fragment, "menu_F_LOGIN", getBaseActivity());
    }





    /**
     * Only launches the store flow; the outcome arrives later through onPurchasesUpdated, and
     * handlePurchase finds the price again from the purchased store id.
     */
    private void buyProduct(int id, RemotePrice price) {

        BillingHelper.INSTANCE.buyProduct(price.store_sku_details, GlobalSingleton.getInstance().getActivity(), this);
    }


    // Registers a completed store purchase with the backend and stores the returned user data.
    private void buyProductRemote(int id, RemotePrice price) {
        showLoading();
        JSONObject parent = new JSONObject();

        // Two random ints in 0–99999 and the product of two floats in [0, 1), for example
        // "ai2_v2_123++456++0.25"; the same string goes to PurchaseChecker and to the backend, so
        // both records share it.
        String receipt_hash = "ai2_v2_" + new Random().nextInt(100000) + "++" + new Random().nextInt(100000) + "++" + Math.abs(new Random().nextFloat() * new Random().nextFloat());

        try {
            parent.put("function", "add");
            parent.put("token", SharedPrefsHandler.getRemoteUserToken(GlobalSingleton.activity));
            // The price's value is sent as the number of days.
            parent.put("no_days", price.value);
            parent.put("receipt_hash", receipt_hash + "");
            parent.put("product_id", id);

        } catch (Exception e) {
        }


        // Called before the request is queued, so it runs whatever the backend later answers.
        PurchaseChecker.addTransaction(SharedPrefsHandler.getRemoteUserToken(GlobalSingleton.activity), id + "",
                price.value, receipt_hash, GlobalSingleton.activity);

        String finalData = parent.toString();
        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(GlobalSingleton.activity);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://shop.example/clients/main/apps/app/purchase_api_v1.php",
                response -> {
                    hideLoading();
                    try {
                        JSONObject x = new JSONObject(response);
                        if (x.has("status_code")) {
                            int status_code = x.getInt("status_code");
                            if (status_code == 200) {

                                // The returned user record replaces all four saved values, so
                                // later requests use the token returned here.
                                String userId = x.getJSONObject("user").getString("id");
                                String username = x.getJSONObject("user").getString("username");
                                String token = x.getJSONObject("user").getString("token");
                                String transactions = x.getJSONObject("user").getJSONArray("transactions").toString();
                                SharedPrefsHandler.saveRemoteUserCredentials(GlobalSingleton.activity, userId, username, token, transactions);


                                // Not cancelable, so the user must press OK to dismiss it.
                                AlertDialog.Builder builder = new AlertDialog.Builder(GlobalSingleton.activity);
                                builder.setMessage("Thank you for your purchase")
                                        .setCancelable(false)
                                        .setPositiveButton("OK", (dialog, id1) -> {
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();

                                // Lets subscribers redraw menus with the updated user state.
                                EventBus.getDefault().post(new MenuRefreshEvent());

                            } else {
                                Toast.makeText(GlobalSingleton.activity, x.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(GlobalSingleton.activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                    }
                    hideLoading();
                },
                error -> {
                    hideLoading();
                    Toast.makeText(GlobalSingleton.activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("data", finalData);
                return params;
            }
        };
        queue.add(stringRequest);
    }




    /**
     * Store ids are collected from no_ads first, then pro_tips, and requested in one call.
     */
    private void startGooglePricesDownload(RemoteProduct no_ads, RemoteProduct pro_tips) {
        List<String> keys = new ArrayList<>();
        for (RemotePrice price : no_ads.prices) {
            keys.add(price.store_id);
        }
        for (RemotePrice price : pro_tips.prices) {
            keys.add(price.store_id);
        }
        showLoading();
        BillingHelper.INSTANCE.downloadPrices(GlobalSingleton.getInstance().getActivity(), keys, new BillingHelperListeners.BillingHelpersPriceDownloadListener() {
            @Override
            public void onPricesDownloaded(List<ProductDetails> list) {
                // The callback may arrive off the main thread, so view work is moved to the UI
                // thread.
                getBaseActivity().runOnUiThread(() -> {
                    putProductsInInterface(list, no_ads, pro_tips);
                });
            }

            @Override
            public void onError() {
                Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }
        });
    }





    /**
     * Each price takes the ProductDetails whose product id equals its store_id ignoring case, e.g.
     * store_id "abc" matches "ABC"; the inner loop never stops early, so with two matches the last
     * wins, and a price with no match keeps store_sku_details unset.
     */
    private void putProductsInInterface(List<ProductDetails> list, RemoteProduct no_ads, RemoteProduct pro_tips) {


        for (RemotePrice price : no_ads.prices) {
            for (int i = 0; i < list.size(); i++) {
                ProductDetails sku = list.get(i);

                if (sku.getProductId().equalsIgnoreCase(price.store_id)) {
                    price.store_sku_details = sku;
                }
            }
        }
        for (RemotePrice price : pro_tips.prices) {
            for (int i = 0; i < list.size(); i++) {
                ProductDetails sku = list.get(i);

                if (sku.getProductId().equalsIgnoreCase(price.store_id)) {
                    price.store_sku_details = sku;
                }
            }
        }

        // Each section is built in its own try, so a failure in one still lets the other show.
        try {
            initNoAdsInterface(no_ads);
        } catch (Exception e) {
            showToastRelease("Error fetching products from Google");
        }
        try {
            initProTipsInterface(pro_tips);
        } catch (Exception e) {
            showToastRelease("Error fetching products from Google");
        }

    }




    /**
     * OK with a null list falls through to the generic "not available" toast, as does any code
     * other than USER_CANCELED.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(GlobalSingleton.activity, "Purchase cancelled", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(GlobalSingleton.activity, "Purchase not available for the moment. please try again soon", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only the first product id of the purchase is used. Consumption runs asynchronously alongside
     * the backend report, and the loader is hidden when it finishes. no_ads is searched before
     * pro_tips, and the method returns on the first match, so each purchase makes at most one
     * backend call; an id found in neither list makes none.
     */
    private void handlePurchase(Purchase purchase){
        showLoading();
        String id=purchase.getProducts().get(0);
        BillingHelper.INSTANCE.consumePurchasedProduct(GlobalSingleton.activity, purchase, ()->{
            getBaseActivity().runOnUiThread(()->{
                hideLoading();
            });
        });
        for(RemotePrice price:no_ads.prices){
            if(id.equalsIgnoreCase(price.store_id)){
                buyProductRemote(20,price);
                return;
            }
        }

        for(RemotePrice price:pro_tips.prices){
            if(id.equalsIgnoreCase(price.store_id)){
                buyProductRemote(21,price);
                return;
            }
        }

    }
}

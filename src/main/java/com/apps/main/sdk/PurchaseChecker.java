/*
 * Keeps purchase records as a JSON array in shared preferences and posts each one to the backend
 * until the backend answers with status 200. addTransaction appends an "add" record.
 * checkAllTransactions sends one POST per queued record. A 200 answer removes every record with
 * that receipt hash and saves the user's transactions from the answer. The array is read and
 * rewritten whole on each change. The callback gets didFinishChecking once, either at once for an
 * empty queue or after every request has answered or failed.
 */
package com.apps.main.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.constants.Constants;
import com.apps.main.sdk.singleton.GlobalSingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Keeps the store purchases until the backend has registered them ("add"), and resends them until it has
public class PurchaseChecker {

    /**
     * Stored in the Constants.PREFS_NAME file alongside other app values, as the string form of a
     * JSON array of records.
     */
    private static final String PENDING_TRANSACTIONS_KEY = "key_pending_transactions_5873";

    public interface PHResponse {
        void didStartChecking();

        void didFinishChecking();
    }

    /**
     * A missing key reads as "[]", and a stored string that no longer parses gives an empty array,
     * so callers get an array to loop over in both cases.
     */
    private static JSONArray getPending(Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        try {
            return new JSONArray(sp.getString(PENDING_TRANSACTIONS_KEY, "[]"));
        } catch (JSONException e) {
            return new JSONArray();
        }
    }

    private static void savePending(JSONArray pending, Context context) {
        SharedPreferences sp = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        sp.edit().putString(PENDING_TRANSACTIONS_KEY, pending.toString()).apply();
    }

    /**
     * Appends without looking for an existing record with the same receipt hash, so adding twice
     * queues two records; a later success removes both.
     */
    public static void addTransaction(String token, String productId, int noDays, String receiptHash, Context context) {
        JSONObject transaction = new JSONObject();
        try {
            transaction.put("function", "add");
            transaction.put("token", token);
            transaction.put("no_days", noDays);
            transaction.put("receipt_hash", receiptHash);
            // product_id is sent as a number, so productId must hold decimal digits, e.g. "20"
            // becomes 20 in the JSON.
            transaction.put("product_id", Integer.parseInt(productId));
        } catch (JSONException ignored) {
        }
        // apply() writes to disk in the background but updates the in-memory preferences at once,
        // so an immediate getPending already sees the new record.
        JSONArray pending = getPending(context);
        pending.put(transaction);
        savePending(pending, context);
    }

    /**
     * Rebuilds the array without every record whose receipt_hash matches; e.g. a queue [A, B, A]
     * with hash A leaves [B].
     */
    private static void removeTransaction(String receiptHash, Context context) {
        JSONArray pending = getPending(context);
        JSONArray kept = new JSONArray();
        for (int i = 0; i < pending.length(); i++) {
            JSONObject transaction = pending.optJSONObject(i);
            if (!receiptHash.equals(transaction.optString("receipt_hash"))) {
                kept.put(transaction);
            }
        }
        savePending(kept, context);
    }

    public static void checkAllTransactions(Context context, PHResponse response) {
        JSONArray pending = getPending(context);
        // An empty queue skips didStartChecking and reports the end at once, so callers still get
        // exactly one didFinishChecking.
        if (pending.length() == 0) {
            response.didFinishChecking();
            return;
        }
        response.didStartChecking();

        RequestQueue queue = GlobalSingleton.getRequestQueue(context);
        // A one-element array lets both lambdas count down a shared value. Volley delivers
        // callbacks on the main thread, so the decrements don't race. With 3 records, whichever
        // answer or error comes third brings it to 0 and ends the check.
        final int[] remaining = {pending.length()};
        for (int i = 0; i < pending.length(); i++) {
            JSONObject transaction = pending.optJSONObject(i);
            // The record's own JSON is the whole request payload, sent as the form field "data".
            String finalData = transaction.toString();
            String receiptHash = transaction.optString("receipt_hash");

            StringRequest stringRequest = new StringRequest(Request.Method.POST, Constants.API_URL_VIP,
                    answer -> {
                        try {
                            JSONObject x = new JSONObject(answer);
                            // Only a body whose status_code is 200 removes the record; any other
                            // answer, a body that isn't JSON, or a network error leaves it queued
                            // for the next check.
                            if (x.has("status_code") && x.getInt("status_code") == 200) {
                                removeTransaction(receiptHash, context);
                                // This runs after the removal, so an answer lacking
                                // user.transactions still drops the record but leaves the saved
                                // transactions unchanged.
                                SharedPrefsHandler.saveUserTransactions(context,
                                        x.getJSONObject("user").getJSONArray("transactions").toString());
                            }
                        } catch (JSONException ignored) {
                        }
                        // The countdown also runs when parsing failed, because the empty catch
                        // falls through to it.
                        if (--remaining[0] == 0) {
                            response.didFinishChecking();
                        }
                    },
                    error -> {
                        if (--remaining[0] == 0) {
                            response.didFinishChecking();
                        }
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
    }
}

/*
 * Holds app-wide static state: ad switches and intervals that server settings fill in, the
 * smart-banner map, the downloaded league list, and one Volley request queue for network calls.
 * init must run first, because startLeaguesDownload, refreshAdsStatus and deleteTicketAsync read
 * the context it stores. The network helpers add requests to the shared queue and write results
 * into the static fields from their callbacks. The instance returned by getInstance holds no
 * fields of its own, so all of this state is static. The ...Persistant helpers read and write the
 * Constants.PREFS_NAME preferences file.
 */
package com.apps.main.sdk.singleton;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.apps.main.sdk.backup.RemoteTransaction;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.constants.Constants;
import com.apps.main.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.apps.main.sdk.ui.base.BaseActivity;
import com.apps.main.storage.RemoteLeague;
import com.apps.main.storage.RemoteTicket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSingleton {

    private static GlobalSingleton instance;
    /**
     * The application context, set by init, so that static code never keeps an activity alive.
     */
    private static Context context;

    public static BaseActivity activity;

    public static int video_ads_enabled = 0;
    public static int interstitial_ads_enabled = 0;
    public static int huawei_ads_enabled = 0;
    public static int ads_interstitial_delta_1 = 0;
    public static int ads_interstitial_delta_2 = 0;
    public static int should_hide_betgen = 0;
    public static boolean banner_ads_disabled = false;

    public static Map<Integer, SmartBannerData> smartBannersMap;
    public static ArrayList<RemoteLeague> leagues_remote;

    private static int rate_covering_games = 0;
    private static RequestQueue requestQueue;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
        getInstance();
    }

    public static GlobalSingleton getInstance() {
        if (instance == null) {
            instance = new GlobalSingleton();
        }
        return instance;
    }

    public BaseActivity getActivity() {
        return activity;
    }

    // One queue for the app: each Volley.newRequestQueue starts worker threads that are never stopped
    public static RequestQueue getRequestQueue(Context ctx) {
        // ctx is used only on the first call, and its application context is taken, so later
        // callers can pass any context.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(ctx.getApplicationContext());
        }
        return requestQueue;
    }

    // Same list AppLeaguesFragment downloads when it has none yet
    public static void startLeaguesDownload() {
        RequestQueue queue = getRequestQueue(context);
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://backend.example/clients/main/apps/studio/appApi_client.php?" +
                        "app=GLOBAL2&fn=paramLeagues&daysAfter=183&daysBefore=183&" +
                        "order=true&user_id=" + SharedPrefsHandler.getSavedUserId(context),
                response -> {
                    try {
                        JSONObject json_obj = new JSONObject(response);
                        JSONArray arr = json_obj.getJSONArray("leagues");
                        Gson gson = new GsonBuilder().create();
                        // A JSON error leaves the list null, while a network error leaves whatever
                        // list was there before.
                        leagues_remote = new ArrayList<>();
                        for (int i = 0; i < arr.length(); i++) {
                            leagues_remote.add(gson.fromJson(arr.getJSONObject(i).toString(), RemoteLeague.class));
                        }
                        // Collections.sort is stable, so names differing only in case, such as
                        // "italy" and "Italy", keep their download order.
                        Collections.sort(leagues_remote,
                                (league, other) -> league.country_name.compareToIgnoreCase(other.country_name));
                    } catch (JSONException e) {
                        leagues_remote = null;
                    }
                }, error -> {
        });
        queue.add(strReq);
    }

    public static void setRateCoveringGames(JSONObject settings) {
        // A missing key gives 0. rateCoveringGamesEnabled accepts only 1, so a value such as 2
        // also counts as off.
        rate_covering_games = settings.optInt("rate_covering_games", 0);
    }

    public static boolean rateCoveringGamesEnabled() {
        return rate_covering_games == 1;
    }

    // Banners are off while the logged-in user holds a valid "remove ads" (product 20) transaction
    public static void refreshAdsStatus() {
        // The flag is reset before the scan, so after a logout or once the purchase expires,
        // banners come back on the next call. One matching transaction is enough to turn them off.
        banner_ads_disabled = false;
        if (SharedPrefsHandler.isLoggedIn(context)) {
            for (RemoteTransaction transaction : SharedPrefsHandler.getReadableTransactions(context)) {
                if (transaction.productid == Constants.REMOTE_PRODUCTID_NOADS && transaction.isValid()) {
                    banner_ads_disabled = true;
                }
            }
        }
    }

    public static void deleteTicketAsync(RemoteTicket ticket) {
        // The ticket's own user_id takes precedence, and the saved user id is used when the ticket
        // has none.
        String user_id = ticket.user_id != null ? ticket.user_id : SharedPrefsHandler.getSavedUserId(context);
        RequestQueue queue = getRequestQueue(context);
        // The answer and any error are ignored. The caller does not learn whether the delete
        // succeeded.
        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://api.example/clients/main/apps/app/appApi_client.php?app=GLOBAL2&fn=deleteTicket&user_id="
                        + user_id + "&hash=" + ticket.hash,
                response -> {
                }, error -> {
        });
        queue.add(strReq);
    }

    private static SharedPreferences getPrefs(Context ctx) {
        return ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as 0.
     */
    public static int getIntPersistant(String key, Context ctx) {
        return getPrefs(ctx).getInt(key, 0);
    }

    public static void setIntPersistant(int value, String key, Context ctx) {
        getPrefs(ctx).edit().putInt(key, value).apply();
    }

    public static String getStringPersistant(String key, Context ctx) {
        // A missing key reads as an empty string.
        return getStringPersistant(key, ctx, "");
    }

    public static String getStringPersistant(String key, Context ctx, String defaultValue) {
        return getPrefs(ctx).getString(key, defaultValue);
    }

    public static void setStringPersistant(String value, String key, Context ctx) {
        getPrefs(ctx).edit().putString(key, value).apply();
    }

    // Turns the \\uXXXX escapes the backend leaves in team names into characters
    public static String unescapeBruteStr(String str) {
        Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(str);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            matcher.appendReplacement(sb, Matcher.quoteReplacement(
                    String.valueOf((char) Integer.parseInt(matcher.group(1), 16))));
        }
        // Copies the text after the last match. A string with no escapes comes back unchanged.
        matcher.appendTail(sb);
        return sb.toString();
    }
}

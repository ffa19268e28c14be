/*
 * Downloads the tips feed from Constants.API_URL with Volley, applies the server settings it
 * carries (update check, ad switches, smart banners) to GlobalSingleton, and hands the game lists
 * to the caller as Tip lists. downloadGames makes a first attempt guarded by a 5-second timer; a
 * network error, a parse failure or silence past the timer switches to downloadGamesDelayed,
 * announced through DownloadDelayed. The second attempt has no timer and reports any failure
 * through ErrorResponse. In both attempts the settings are saved before the games are parsed.
 */
package com.apps.main.sdk.helpers;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.sdk.constants.Constants;
import com.apps.main.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.storage.Tip;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesDownloader {

    /**
     * Keys are read in this order and absent ones are skipped, so a list's index in the result
     * does not fix its key: with games_1 missing, games_2 lands at index 1.
     */
    static String[] JSON_EXPECTED_KEYS = new String[]{"games", "games_1", "games_2", "games_3", "games_4", "games_5", "games_6", "games_7"};

    public static void downloadGames(Context context, DownloadGamesResponse delegate, DownloadDelayed delayedDelegate, ErrorResponse error) {
        RequestQueue queue = GlobalSingleton.getRequestQueue(context);
        // One-element array so the lambdas can set it; it is set when the first request ends in
        // any way, including the fallbacks, so the timer does not start a second fallback.
        final boolean[] responded200 = {false};
        Request<String> sent = queue.add(new StringRequest(Request.Method.GET, Constants.API_URL,
                response -> {
                    try {
                        // A settings failure skips the games entirely and goes straight to the
                        // second attempt.
                        saveSettings(response, context);
                    } catch (Exception e) {
                        downloadDelayedGames(context, delegate, delayedDelegate, error);
                        responded200[0] = true;
                        return;
                    }

                    try {
                        triggerResponseFromDownload(response, delegate);
                        responded200[0] = true;
                    } catch (JSONException e) {
                        downloadDelayedGames(context, delegate, delayedDelegate, error);
                        responded200[0] = true;
                    }
                }, volleyError -> {
            downloadDelayedGames(context, delegate, delayedDelegate, error);
            responded200[0] = true;
        }));


        // fall back to the delayed download if no successful response arrived within 5 seconds
        new Handler().postDelayed(
                () -> {
                    // The no-argument Handler posts to the calling thread's Looper, so
                    // downloadGames must be called on a Looper thread such as the main one; only
                    // silence reaches this branch, since error responses also set the flag.
                    if (!responded200[0]) {
                        // Cancelling the first request keeps a late reply from delivering games
                        // after the fallback has started.
                        queue.cancelAll(request -> request == sent);
                        downloadDelayedGames(context, delegate, delayedDelegate, error);
                    }
                },
                5000);

    }

    /**
     * Throws JSONException when results, settings, banners, smart_banners or any of the three ad
     * ints is missing; the update check runs before the ad values are read, so it still happens
     * when those fail.
     */
    private static void saveSettings(String response, Context contxt) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject results = json.getJSONObject("results");
        JSONObject settings = results.getJSONObject("settings");
        AppUpdateHelper.init(contxt, settings);

        GlobalSingleton.video_ads_enabled = settings.getInt("video_ads_enabled");
        GlobalSingleton.interstitial_ads_enabled = settings.getInt("interstitial_ads_enabled");
        GlobalSingleton.ads_interstitial_delta_2 = settings.getInt("ads_interstitial_delta");

        initSmartBanners(json.getJSONObject("results").getJSONObject("banners").getJSONArray("smart_banners"));
    }

    /**
     * Entries that fail to parse are skipped, a later entry with the same id replaces an earlier
     * one, and the finished map is published in one assignment so readers never see it half
     * filled.
     */
    private static void initSmartBanners(JSONArray smart_banners) {
        Gson gson = new GsonBuilder().create();
        Map<Integer, SmartBannerData> tempMap = new HashMap<>();
        for (int i = 0; i < smart_banners.length(); i++) {
            try {
                SmartBannerData smartBannerData = gson.fromJson(smart_banners.getJSONObject(i).toString(), SmartBannerData.class);
                tempMap.put(smartBannerData.id, smartBannerData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        GlobalSingleton.smartBannersMap = tempMap;
    }

    private static void downloadDelayedGames(Context context, DownloadGamesResponse delegate, DownloadDelayed delayedDelegate, ErrorResponse error) {
        // The caller hears about the delay before the second request is queued.
        delayedDelegate.OnDownloadDelayed();
        downloadGamesDelayed(context, delegate, error);
    }

    public static void downloadGamesDelayed(Context context, DownloadGamesResponse delegate, ErrorResponse error) {
        RequestQueue queue = GlobalSingleton.getRequestQueue(context);
        queue.add(new StringRequest(Request.Method.GET, Constants.API_URL,
                response -> {

                    try {
                        saveSettings(response, context);
                        triggerResponseFromDownload(response, delegate);
                    } catch (JSONException e) {
                        error.OnErrorResponse();
                    }
                }, volleyError -> {
            error.OnErrorResponse();
        }));
    }

    private static void triggerResponseFromDownload(String response, DownloadGamesResponse delegate) throws JSONException {
        JSONObject json = new JSONObject(response);
        JSONObject results = json.getJSONObject("results");
        List<ArrayList<Tip>> allTips = new ArrayList<>();

        for (int i = 0; i < JSON_EXPECTED_KEYS.length; i++) {
            String k = JSON_EXPECTED_KEYS[i];
            if (results.has(k)) {
                allTips.add(getMatchesFromJSONArray(results.getJSONArray(k)));
            }
        }

        // One list per present key; an empty result when none of the keys is there.
        delegate.onDownloadGames(allTips.toArray(new ArrayList[allTips.size()]));
    }

    private static ArrayList<Tip> getMatchesFromJSONArray(JSONArray jsonArray) {
        if (jsonArray == null)
            return null;

        ArrayList<Tip> fixtures = new ArrayList<>();

        // A bad element ends the loop and its exception is swallowed, so the list holds only the
        // tips parsed before it, e.g. three if the fourth fails.
        try {
            Gson gson = new GsonBuilder().create();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject tipJson = jsonArray.getJSONObject(i);
                Tip fixture = gson.fromJson(tipJson.toString(), Tip.class);
                fixture.fillData();
                fixture.setTrustArtificial();
                fixtures.add(fixture);
            }

        } catch (Exception jsonException) {

        }

        return fixtures;
    }

    public interface ErrorResponse {
        public void OnErrorResponse();
    }

    public interface DownloadDelayed {
        public void OnDownloadDelayed();
    }

    public interface DownloadGamesResponse {
        public void onDownloadGames(ArrayList<Tip>... fixtures);
    }
}

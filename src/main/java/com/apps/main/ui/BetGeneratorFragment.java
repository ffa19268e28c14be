/*
 * Lets the user choose filters for a generated betting ticket, posts them to a remote API and
 * opens a results screen with the games that come back. The filters are dates, leagues, prediction
 * types, the number of games and a per-game odd range. On start it sets default filters and
 * fetches leagues over Volley. It then builds the prediction list from locally loaded nomenclator
 * data, and only after that wires the filter controls, so the selector rows do nothing until this
 * chain ends. Selection dialogs write back into the dates, leagues and predictions arrays through
 * listener callbacks, while the slider and +/- buttons update minOdd, maxOdd and noGames. The
 * request body reads all of these when Generate is pressed, after a gate based on ad flags, a
 * stored purchase, a daily counter or a rewarded video.
 */
package com.apps.main.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.R;
import com.apps.main.sdk.backup.RemoteTransaction;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.backup.UserSettings;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.helpers.RewardedVideoWrapper;
import com.apps.main.sdk.helpers.smartbanners.SmartBannerView;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseFragment;
import com.apps.main.storage.CheckContainer;
import com.apps.main.storage.RemoteLeague;
import com.apps.main.storage.RemotePrediction;
import com.apps.main.storage.RemoteTicketPrediction;
import com.apps.main.storage.nomenclator.NomBetGenContainer;
import com.apps.main.storage.nomenclator.NomenclatorHandler;
import com.apps.main.ui.select.SelectCheckFragment;
import com.appyvet.materialrangebar.RangeBar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BetGeneratorFragment extends BaseFragment {

    /**
     * Current filter values: dates as yyyy-MM-dd strings, and leagues and predictions as the
     * strings the selection dialog returns. An empty leagues or predictions array means no
     * restriction.
     */
    String[] dates, leagues, predictions;
    /**
     * Number of games on the ticket. It starts at 3 and the +/- buttons keep it within
     * min_games..max_games.
     */
    int noGames;
    public static final int delta_millis = (int) (1000f * 60f);
    /**
     * One day in milliseconds, 86,400,000, which fits in an int. initDate multiplies it by at most
     * 4, giving 345,600,000, still within int range before it is widened to long.
     */
    private static final int interval_1_day = (int) (1000f * 60f * 60f * 24f);
    private static final int min_games = 2;
    private static final int max_games = 18;
    private static final int days_in_future = 5;
    /**
     * Set from each successful generate response and handed to the results fragment.
     */
    public String hash = null;

    /**
     * Filled by downloadLeagues and downloadPredictions. initFirstTimeFilters starts them empty so
     * label and reset code can read their sizes before the downloads finish.
     */
    ArrayList<RemoteLeague> leagues_remote = null;
    ArrayList<RemotePrediction> predictions_remote = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bet_gen, container, false);
        return rootView;
    }

    /**
     * The rate overlay shows only when the remote flag enables it and the user has not rated yet.
     * Tapping it records the rating, opens the rating flow and hides the overlay after five
     * seconds. The close button only hides it, so the overlay returns the next time the screen is
     * built.
     */
    private void initRateCover(){
        View rate = rootView.findViewById(R.id.rateView);
        boolean enabled = GlobalSingleton.rateCoveringGamesEnabled() && !AppUtils.getDidRate(getContext());
        if (enabled) {
            rate.setVisibility(View.VISIBLE);
            rate.setOnClickListener((v) -> {
                AppUtils.saveDidRate(getContext());
                AppUtils.rateUs(getContext());
                new Handler().postDelayed(() -> {
                    // The view may no longer be usable when the delayed hide runs, so any
                    // exception here is ignored.
                    try {
                        rate.setVisibility(View.GONE);
                    } catch (Exception ex) {
                    }
                }, 5_000);
            });

            rate.findViewById(R.id.closeRate).setOnClickListener((v)-> {
                rate.setVisibility(View.GONE);
            });

        }else rate.setVisibility(View.GONE);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initFirstTimeFilters must run before the download so the remote lists are non-null when
        // downloadPredictions later calls initFilterComponents. The filter controls get their
        // listeners only at the end of that chain.
        initRateCover();
        initFirstTimeFilters();
        downloadLeaguesPredictions();
        initGeneration();

        RelativeLayout banner_layout = rootView.findViewById(R.id.footer_banner);

        if (banner_layout != null) {
            // Banner setup failures are swallowed so the rest of the screen still works.
            try {
                SmartBannerView.buildBannerWithSettings(
                        GlobalSingleton.getInstance().getActivity(),
                        GlobalSingleton.smartBannersMap.get(12),
                        banner_layout);
            } catch (Exception ex) {
            }

        }

        initResetFilters();
    }

    private void initResetFilters(){
        View btn = rootView.findViewById(R.id.btn_reset);
        // The reset button may be absent from the layout, in which case no handler is set.
        if( btn == null)
            return;

        btn.setOnClickListener((e)->{
            resetFilters();
        });
    }


    /**
     * Restores the same defaults as initFirstTimeFilters but keeps the downloaded lists, only
     * unchecking their items, then rebinds the filter controls and labels.
     */
    private void resetFilters(){
        dates = new String[]{getTodayFormatted(0L)};
        leagues = new String[]{};
        predictions = new String[]{};
        for (RemoteLeague rl : leagues_remote)
            rl.setChecked(false);

        for (RemotePrediction rp : predictions_remote)
            rp.setChecked(false);

        initFilterComponents();
        TextView dates_txt = rootView.findViewById(R.id.dates_txt);
        dates_txt.setText("Today");
        noGames = 3;
        minOdd = 1.1f;
        maxOdd = 1.99f;
        refreshNoGames();
        // Here maxOdd is 1.99, which is not below 1.99f, so the odds text shows the open-ended
        // 2.0+ form.
        refreshOddsRange();
        RangeBar rb = rootView.findViewById(R.id.rangebar1);
        // Pins use hundredths of an odd: 110 and 200 stand for 1.10 and 2.00.
        rb.setRangePinsByValue(110f, 200f);
    }

    private void initBottomMenu(){
        View btn;
        btn = rootView.findViewById(R.id.btn_1);
        btn.setOnClickListener((v)->{
            clearFragmentByTag("F_BET_GEN");
        });

        btn = rootView.findViewById(R.id.btn_2);
        btn.setOnClickListener((v)->{
            addFragmentWithTag(new AppLeaguesFragment(), "F_BET_GEN", getBaseActivity());
        });

        btn = rootView.findViewById(R.id.btn_3);
        btn.setOnClickListener((v)->{
            clearFragmentByTag("F_BET_GEN");

            AppSettingsFragment settings = new AppSettingsFragment();
            settings.displayFilters = true;
            settings.displayBottomBar = true;

            addFragmentWithTag(settings, "F_SETTINGS", GlobalSingleton.activity);

        });


    }

    /**
     * Rebinds every filter control. It runs after each download and on reset, replacing earlier
     * listeners.
     */
    private void initFilterComponents(){
        initDate();
        initLeagues();
        initPredictions();
        initNoGames();
        initOddRange();
    }

    private void initFirstTimeFilters(){
        dates = new String[]{getTodayFormatted(0L)};
        leagues = new String[]{};
        predictions = new String[]{};
        noGames = 3;
        minOdd = 1.1f;
        maxOdd = 1.99f;
        leagues_remote = new ArrayList<>();
        predictions_remote = new ArrayList<>();

    }

    /**
     * Formats now plus an offset as yyyy-MM-dd in the device's default time zone. For example, an
     * offset of one day gives tomorrow's date.
     */
    private String getTodayFormatted(long delta_milis){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(System.currentTimeMillis() + delta_milis);
        return formatter.format(date);
    }

    /**
     * Tapping the date row opens a checklist of today and the next four days, with the dates
     * already in the dates array pre-checked.
     */
    private void initDate(){

        TextView dates_txt = rootView.findViewById(R.id.dates_txt);

        rootView.findViewById(R.id.parent_date).setOnClickListener((v)->{
            ArrayList<CheckContainer> data = new ArrayList<>();

            for (int i = 0; i < days_in_future; i++) {
                String day_formatted = getTodayFormatted(i * interval_1_day);
                data.add(new CheckContainer(day_formatted, arrContainsText(dates, day_formatted)));
            }

            SelectCheckFragment dlg = new SelectCheckFragment();
            dlg.data = data;
            dlg.title_txt = "SELECT DATE";
            dlg.listeners = (a,checked) -> {

                // An empty selection falls back to today, so dates is never left empty.
                if (checked.length == 0) {
                    checked = new String[]{getTodayFormatted(0L)};
                }

                // The label reads Today only when the single chosen date is today. Any other
                // selection shows Custom with the count, so two dates give Custom (2).
                if (checked.length == 1) {
                    if (checked[0].equalsIgnoreCase(getTodayFormatted(0L))) {
                        dates_txt.setText("Today");
                    } else dates_txt.setText("Custom (1)");
                } else {
                    dates_txt.setText("Custom (" + checked.length + ")");
                }

                this.dates = checked;
            };


            addFragmentWithTag(dlg, "F_SELECT", getBaseActivity());
        });

    }

    /**
     * A case-insensitive linear search, so arr must not hold null elements.
     */
    private boolean arrContainsText(String[] arr, String text){
        for (String el: arr)
            if (el.equalsIgnoreCase(text))
                return true;
        return false;
    }

    /**
     * Shows the league count. If the list is still empty when the row is tapped, the download is
     * retried instead of opening the dialog.
     */
    private void initLeagues(){
        TextView leagues_txt = rootView.findViewById(R.id.leagues_txt);
        leagues_txt.setText("All  (" + leagues_remote.size() + ")");

        rootView.findViewById(R.id.parent_leagues).setOnClickListener((v)->{

            if( leagues_remote.size() == 0){
                downloadLeagues();
                return;
            }

            showLeaguesFragment();
        });

    }

    /**
     * Opens the league checklist over the shared leagues_remote list, with the user's favourite
     * leagues and group headers.
     */
    private void showLeaguesFragment(){
        TextView leagues_txt = rootView.findViewById(R.id.leagues_txt);
        UserSettings uSettings = SharedPrefsHandler.getUserSettings(getActivity());

        SelectCheckFragment dlg = new SelectCheckFragment();

        dlg.title_txt = "SELECT LEAGUES";
        dlg.favorites = uSettings.favorite_leagues;
        dlg.data = leagues_remote;
        dlg.showHeaders = true;

        dlg.listeners = (a, checked) -> {

            // No selection is stored as an empty array, which the request treats as all leagues.
            if (checked.length == 0) {
                checked = new String[]{};
                leagues_txt.setText("All  (" + leagues_remote.size() + ")");

            } else {
                // When checked's length equals the size of the listener's first argument the label
                // says All, otherwise Custom, each with the count.
                if (checked.length == a.size()) {
                    leagues_txt.setText("All  (" + checked.length + ")");
                }else leagues_txt.setText("Custom  (" + checked.length + ")");
            }

            this.leagues = checked;
        };

        addFragmentWithTag(dlg, "F_SELECT", getBaseActivity());
    }


    private void downloadLeaguesPredictions(){
        downloadLeagues();

    }

    /**
     * Fetches leagues from today through days_in_future - 1 days ahead for the saved user id. Both
     * the success and the error path continue into downloadPredictions, which is what hides the
     * loading indicator.
     */
    private void downloadLeagues(){
        showLoading();
        RequestQueue requestQueue = GlobalSingleton.getRequestQueue(getActivity());
        String url1 = "https://apps-api.example/clients/main/apps/client/appApi_client.php?app=GLOBAL2&fn="
                + "paramLeagues&daysAfter=" + (days_in_future - 1) + "&daysBefore=0&order=true&user_id=";
        String url = url1 + SharedPrefsHandler.getSavedUserId(getActivity());

        StringRequest query = new StringRequest(Request.Method.GET,url,
                response -> {
                    try {
                        JSONObject jresponse = new JSONObject(response);
                        JSONArray jleagues = jresponse.getJSONArray("leagues");

                        Gson gson = new GsonBuilder().create();

                        // The list is replaced before parsing, so a JSON error partway through
                        // leaves only the leagues parsed so far.
                        leagues_remote = new ArrayList<>();

                        for(int x = 0; x < jleagues.length(); x++ ){
                            JSONObject leagueJson = jleagues.getJSONObject(x);
                            RemoteLeague rl = gson.fromJson(leagueJson.toString(), RemoteLeague.class);
                            leagues_remote.add(rl);
                        }

                        // Sorted by country name, ignoring case.
                        Collections.sort(leagues_remote,((o1, o2) -> {
                            return o1.country_name.compareToIgnoreCase(o2.country_name);
                        }));

                    } catch (JSONException e) {
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                    }

                    downloadPredictions();
                },
                error -> {
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                    downloadPredictions();
                }
        );
        requestQueue.add(query);
    }

    /**
     * Builds the prediction list from the locally loaded odd_details_betgen entries with no
     * network call. It then binds the filter controls and ends the loading state.
     */
    private void downloadPredictions(){
        predictions_remote = new ArrayList<>();

        for( NomBetGenContainer nomBetGen: NomenclatorHandler.loadNomenclatoare(GlobalSingleton.activity).odd_details_betgen){
            RemotePrediction prediction = new RemotePrediction();
            prediction.label = nomBetGen.l_name;
            prediction.code = nomBetGen.code;
            predictions_remote.add(prediction);
        }


        initFilterComponents();
        hideLoading();

    }

    /**
     * Uses the same retry pattern as initLeagues: an empty list is rebuilt instead of opening the
     * dialog.
     */
    private void initPredictions(){
        TextView predictions_txt = rootView.findViewById(R.id.predictions_txt);
        predictions_txt.setText("All  (" + predictions_remote.size() + ")");

        rootView.findViewById(R.id.parent_predictions).setOnClickListener((v)->{
            if( predictions_remote.size() == 0){
                downloadPredictions();
                return;
            }

            showPredictionsFragment();
        });

    }

    private void showPredictionsFragment(){
        TextView predictions_txt = rootView.findViewById(R.id.predictions_txt);

        SelectCheckFragment dlg = new SelectCheckFragment();

        dlg.title_txt = "SELECT PREDICTIONS";
        dlg.data = predictions_remote;

        dlg.listeners = (a,checked) -> {

            // Empty means no prediction filter, in which case generateGames sends every code.
            if (checked.length == 0) {
                checked = new String[]{};
                predictions_txt.setText("All (" + predictions_remote.size() + ")");

            } else {
                if (checked.length == a.size()) {
                    predictions_txt.setText("All (" + checked.length + ")");
                }else predictions_txt.setText("Custom (" + checked.length + ")");
            }

            this.predictions = checked;
        };

        addFragmentWithTag(dlg, "F_SELECT", getBaseActivity());
    }

    /**
     * Each tap moves noGames by one and clamps it, so 18 plus one stays 18 and 2 minus one stays
     * 2. The odds text is refreshed because the ticket range depends on the count.
     */
    private void initNoGames(){
        rootView.findViewById(R.id.add_games).setOnClickListener((v)->{
            noGames = Math.min(noGames + 1, max_games);
            refreshNoGames();
            refreshOddsRange();
        });

        rootView.findViewById(R.id.remove_games).setOnClickListener((v)->{
            noGames = Math.max(noGames - 1, min_games);
            refreshNoGames();
            refreshOddsRange();

        });
    }

    private void refreshNoGames(){
        ((TextView) rootView.findViewById(R.id.no_games)).setText("" + noGames);
    }

    float minOdd;
    float maxOdd;

    private void initOddRange(){
        RangeBar rb = rootView.findViewById(R.id.rangebar1);

        rb.setOnRangeBarChangeListener(new RangeBar.OnRangeBarChangeListener() {
            @Override
            public void onTouchStarted(RangeBar rangeBar) {

            }

            @Override
            public void onTouchEnded(RangeBar rangeBar) {

            }

            @Override
            public void onRangeChangeListener(RangeBar rangeBar, int leftPinIndex, int rightPinIndex, String leftPinValue, String rightPinValue) {

                // Pin values are hundredths, so a left pin of 125 gives minOdd 1.25.
                minOdd = Float.parseFloat(leftPinValue) / 100f;
                maxOdd = Float.parseFloat(rightPinValue) / 100f;

                refreshOddsRange();
            }
        });

        refreshOddsRange();
    }

    TextView txt_odds, txt_min, txt_max;

    /**
     * Shows the per-game odds and the ticket range, where each bound is raised to the number of
     * games.
     */
    private void refreshOddsRange(){
        // The views are looked up once and cached in these fields.
        if( txt_odds == null){
            txt_odds = rootView.findViewById(R.id.odds);
            txt_min = rootView.findViewById(R.id.txt_min);
            txt_max = rootView.findViewById(R.id.txt_max);
        }

        // Below 1.99 the upper bound is exact. Otherwise it is shown as open-ended using 2 raised
        // to noGames, so 3 games from 1.1 give 1.331 to 8+ before formatting.
        if( maxOdd < 1.99f) {
            txt_odds.setText(AppUtils.formatOdd("" + getOddPow(noGames, minOdd)) + " - " + AppUtils.formatOdd("" + getOddPow(noGames, maxOdd)));
            txt_min.setText("" + AppUtils.formatOdd("" + minOdd));
            txt_max.setText("" + AppUtils.formatOdd("" + maxOdd));
        }else{
            txt_odds.setText(AppUtils.formatOdd("" + getOddPow(noGames, minOdd)) + " -  " + AppUtils.formatOdd("" + getOddPow(noGames, 2f)) + "+");
            txt_min.setText("" + AppUtils.formatOdd("" + minOdd));
            txt_max.setText("2.0+");
        }
    }

    /**
     * Returns base raised to the game count as a string for AppUtils.formatOdd. Note the argument
     * order is power, then base.
     */
    private String getOddPow(int power, float base){
        return "" + Math.pow(base, power);
    }

    /**
     * Checks run in order, and the first one that allows generation returns. Only when none does
     * is a rewarded video started.
     */
    private void initGeneration(){
        rootView.findViewById(R.id.generate).setOnClickListener(v->{
            // With video ads switched off, generation is not gated.
            if( GlobalSingleton.video_ads_enabled == 0){
                generateGames();
                return;
            }

            // Generation is also not gated when huawei_ads_enabled is 0 and Google Play services
            // are unavailable on the device.
            if( GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(GlobalSingleton.activity)){
                generateGames();
                return;
            }

            // A logged-in user with a valid transaction for product 20 skips the gate.
            if(SharedPrefsHandler.isLoggedIn(getActivity())) {
                RemoteTransaction[] rtl = SharedPrefsHandler.getReadableTransactions(getActivity());

                for (RemoteTransaction rt : rtl) {
                    if (rt.productid == 20) {
                        if (rt.isValid()) {
                            generateGames();
                            return;
                        }
                    }
                }
            }

            String date_check_formatted = GlobalSingleton.getStringPersistant("d_l_viewed", getActivity());
            String today_formatted = AppUtils.getTodayStringDateFormatTip();
            int daily_count_available = GlobalSingleton.getIntPersistant("counter_viewed", getActivity());

            // The first press on a new day stores today's date, resets counter_viewed to 0 and
            // generates. Later presses that day need counter_viewed to be above zero.
            if( !date_check_formatted.equalsIgnoreCase(today_formatted)) {
                GlobalSingleton.setStringPersistant(today_formatted, "d_l_viewed", getActivity());
                GlobalSingleton.setIntPersistant(0, "counter_viewed", getActivity());

                generateGames();
                return;
            }

            // Each such generation uses up one from the stored counter.
            if( daily_count_available > 0) {

                GlobalSingleton.setIntPersistant(daily_count_available - 1, "counter_viewed", getActivity());
                generateGames();
                return;
            }

            // Here generation runs only once the ad has been displayed. The other two callbacks
            // return false.
            RewardedVideoWrapper.startRewardedVideo(
                    getBaseActivity(),
                    new RewardedVideoWrapper.RewardedVideoCallbacks() {
                        @Override
                        public void adWasDisplayed() {
                            generateGames();
                        }

                        @Override
                        public boolean adNotLoaded() {
                            return false;
                        }

                        @Override
                        public boolean onAdDenied() {
                            return false;
                        }
                    });
        });
    }

    /**
     * Posts the current filters as JSON. On success it reads the hash and the games array into
     * RemoteTicketPrediction objects and opens the results screen, and any parse error shows a
     * toast instead.
     */
    private void generateGames(){

        showLoading();
        RequestQueue requestQueue = GlobalSingleton.getRequestQueue(getActivity());
        String url = "https://apps-api.example/clients/main/apps/client/appApi_client.php?app=GLOBAL2&fn="
                + "generateTicketMatches&user_id=";
        url += SharedPrefsHandler.getSavedUserId(getActivity());

        StringRequest query = new StringRequest(Request.Method.POST,url,
                response -> {
                    try {
                        JSONObject jgames = new JSONObject(response);
                        hash = jgames.getString("hash");
                        JSONArray jpredictions = jgames.getJSONArray("games");
                        Gson gson = new GsonBuilder().create();
                        ArrayList<RemoteTicketPrediction> tps = new ArrayList<>();

                        for (int i = 0; i < jpredictions.length(); i++) {
                            JSONObject gameJson = jpredictions.getJSONObject(i);
                            RemoteTicketPrediction tp = gson.fromJson(gameJson.toString(), RemoteTicketPrediction.class);
                            tps.add(tp);
                        }
                        showTicketPredictionsFragment(tps);

                    }catch (Exception ex){
                        showToastRelease("Service temporary unavailable. Please try again Later.");
                    }
                    // Loading is hidden whether parsing succeeded or failed.
                    hideLoading();
                },
                error -> {
                    hideLoading();
                    showToastRelease("Service temporary unavailable. Please try again Later.");
                }
        ){

            @Override
            public byte[] getBody() throws AuthFailureError {
                JSONObject body = new JSONObject();

                try {
                    body.put("dates", getArrForPost(dates));
                    JSONArray leagues_json = getArrForPost(leagues, leagues_remote);
                    // The leagues key is omitted when none or all leagues are selected.
                    if( leagues_json.length() > 0)
                        body.put("leagues", leagues_json);

                    // With no predictions or all of them selected, every known code is sent
                    // lowercased.
                    JSONArray predictions_json = getArrForPost(predictions, predictions_remote);
                    if( predictions_json.length() > 0)
                        body.put("predictions", predictions_json);
                    else{
                        body.put("predictions", getIntArray(predictions_remote));
                    }

                    // limit is the number of games. odds holds the formatted lower bound and
                    // getMaxOdd's upper bound, both as strings.
                    body.put("limit", noGames);
                    JSONArray odds = new JSONArray();
                    odds.put(AppUtils.formatOdd("" + minOdd));
                    odds.put(getMaxOdd());

                    body.put("odds", odds);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Removes every backslash from the serialized JSON, so any escape JSONObject added
                // is sent without it.
                String requestBody = body.toString().replace("\\", "");
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s", requestBody, "utf-8");
                    return null;
                }

            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        requestQueue.add(query);
    }

    // Above the slider's top value the upper odd is sent as a fixed "2.90"
    private String getMaxOdd(){
        // This is a double comparison. The initial 1.99f widens to slightly above 1.99, so the
        // defaults also send the fixed value, while a pin at 150 sends 1.50 formatted.
        return (maxOdd > 1.99)?"2.90":AppUtils.formatOdd("" + maxOdd);
    }

    /**
     * Lists every prediction code lowercased, whatever is checked.
     */
    private JSONArray getIntArray(ArrayList<RemotePrediction> arr){
        JSONArray ja = new JSONArray();
        for(int i = 0; i < arr.size(); i++){
            ja.put(arr.get(i).code.toLowerCase());
        }
        return ja;
    }

    // Returns an empty array when every item is selected, so no filter is sent
    private JSONArray getArrForPost(String[] arr, ArrayList<?> remote_items){
        JSONArray ja = new JSONArray();
        // Only counts are compared. For example, 5 of 5 checked gives an empty array, and 2 of 5
        // gives those two strings lowercased.
        if (arr.length == remote_items.size())
            return ja;

        for (int i = 0; i < arr.length; i++){
            ja.put(arr[i].toLowerCase());
        }
        return ja;
    }

    /**
     * Dates are copied as they are, without lowercasing.
     */
    private JSONArray getArrForPost(String[] arr){
        JSONArray ja = new JSONArray();

        for (int i = 0; i < arr.length; i++){
            ja.put(arr[i]);
        }
        return ja;
    }

    /**
     * Hands the parsed games and the latest hash to the results fragment and opens it under tag
     * F_GEN_RES_GAMES.
     */
    private void showTicketPredictionsFragment(ArrayList<RemoteTicketPrediction> games){
        BetGenResultsFragment dlg = new BetGenResultsFragment();

        dlg.games = games;
        dlg.hash = this.hash;

        addFragmentWithTag(dlg, "F_GEN_RES_GAMES", getBaseActivity());
    }
}

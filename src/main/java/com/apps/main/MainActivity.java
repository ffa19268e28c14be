/*
 * Runs the app's main screen: creation sets up shared state, ads consent, the side menu and the
 * rate prompt, then the internet callback starts a startup chain that runs once. The chain finds
 * or creates a user id and settings through GET requests, then downloads the day's games, whose
 * response also sets ad flags, nomenclators, smart banners, a splash popup and the games list
 * fragment. Screens are pushed onto the back stack with a name, and are popped by name prefix or
 * exact name; side-menu screens use names starting with "menu_" so they can be cleared as a group.
 * EventBus handlers on the main thread react to date changes, ticket views, the bet generator and
 * menu refreshes, while the downloaded flag guards the startup chain and is reset on failure so a
 * later connectivity callback retries.
 */
package com.apps.main;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.apps.main.sdk.PurchaseChecker;
import com.apps.main.sdk.backup.RemoteTransaction;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.backup.UserSettings;
import com.apps.main.sdk.helpers.AdsConsentWrapper;
import com.apps.main.sdk.helpers.AppUpdateHelper;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.helpers.NotificationHandler;
import com.apps.main.sdk.helpers.ratehandler.RateWrapper;
import com.apps.main.sdk.helpers.smartbanners.SmartBannerView;
import com.apps.main.sdk.helpers.smartbanners.storage.SmartBannerData;
import com.apps.main.sdk.helpers.smartbanners.storage.SmartBannerItemSettings;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.storage.AdQueryClickEvent;
import com.apps.main.sdk.ui.base.BaseActivity;
import com.apps.main.storage.Probability;
import com.apps.main.storage.RemoteGame;
import com.apps.main.storage.RemoteTicketPrediction;
import com.apps.main.storage.ShortLeague;
import com.apps.main.storage.events.GamesDateChagedEvent;
import com.apps.main.storage.events.HideLoadigEvent;
import com.apps.main.storage.events.OnBackPressedEvent;
import com.apps.main.storage.events.ShowBetGenEvent;
import com.apps.main.storage.events.ShowTicketWithGamesEvent;
import com.apps.main.storage.events.onShowTopIconsEvent;
import com.apps.main.storage.nomenclator.NomenclatorHandler;
import com.apps.main.ui.AppSettingsFragment;
import com.apps.main.ui.BetGenTicketDetailsFragment;
import com.apps.main.ui.BetGeneratorFragment;
import com.apps.main.ui.HideBetGenEvent;
import com.apps.main.ui.MainGamesFragment;
import com.apps.main.ui.MyTicketsFragment;
import com.apps.main.ui.TextFragment;
import com.apps.main.ui.account.LoginSignupFragment;
import com.apps.main.ui.account.MyAccountFragment;
import com.apps.main.ui.account.content.VIPContentFragment;
import com.apps.main.ui.account.events.MenuRefreshEvent;
import com.apps.main.ui.account.purchasing.BuyOptionsFragment;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {


    /**
     * Changed only by the checker's callbacks, not by checkTransactions itself, so it blocks a new
     * check only once didStartChecking has run and until didFinishChecking runs.
     */
    private Boolean isCheckingTransactions = false;

    /**
     * Runs from onResume and from each back press that pops a screen; while a check is in progress
     * the call does nothing.
     */
    private void checkTransactions() {
        if(!isCheckingTransactions) {
            PurchaseChecker.checkAllTransactions(this, new PurchaseChecker.PHResponse() {
                @Override
                public void didStartChecking() {
                    isCheckingTransactions = true;
                }

                @Override
                public void didFinishChecking() {
                    isCheckingTransactions = false;
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the init calls below, because they find the menu views by
        // id.
        setContentView(R.layout.activity_main);
        // Set before any init step, so helpers that reach the activity through the singleton can
        // find it.
        GlobalSingleton.activity = this;
        initAppContent();
        initSideMenu();
        initBottomMenu();
        RateWrapper.checkForRate(this);
        initLoginSideMenu();
    }

    private void initLoginSideMenu() {
        refreshLoginSideMenu();
    }

    /**
     * Looked up lazily and cached by getLogin_txt_user, so each refresh of the login entry avoids
     * a new view lookup.
     */
    TextView login_txt_user;

    private TextView getLogin_txt_user(){
        if(login_txt_user == null){
            login_txt_user = findViewById(R.id.login_txt_user);
        }
        return login_txt_user;
    }

    /**
     * Runs at start and on every MenuRefreshEvent, so the login entry follows the stored login
     * state. Both branches push their screen under the name "menu_F_LOGIN", so clearFragmentsMenu
     * removes either one before the other is opened.
     */
    private void refreshLoginSideMenu() {
        if(SharedPrefsHandler.isLoggedIn(this)){
            getLogin_txt_user().setText("My Account");
            findViewById(R.id.login_placeholder).setOnClickListener(view->{
                clearFragmentsMenu();
                addFragmentWithTag(new MyAccountFragment(),"menu_F_LOGIN");
                closeDrawer();
            });
        }
        else{
            getLogin_txt_user().setText("LOGIN");
            findViewById(R.id.login_placeholder).setOnClickListener(view->{
                clearFragmentsMenu();
                addFragmentWithTag(new LoginSignupFragment(),"menu_F_LOGIN");
                closeDrawer();
            });
        }
    }

    /**
     * Pops the ticket detail screens first, then walks the back stack from top to bottom and pops
     * every entry whose name starts with "menu_", ignoring case. "MENU_TX", "MENU_F_SETTINGS",
     * "MENU_F_MY_BETS" and "menu_F_LOGIN" match, while "F_GAMES" and "vip_content" stay.
     */
    private void clearFragmentsMenu() {
        clearFragmentWithTag("F_TICKET_1_GAME_DETAILS");
        clearFragmentWithTag("F_TICKET_GAMES_DETAILS");
        try{
            FragmentManager fm = getSupportFragmentManager();

            for (int i = fm.getBackStackEntryCount()-1; i>= 0; i--) {
                String fragmentName = fm.getBackStackEntryAt(i).getName();
                if (fragmentName.toLowerCase().startsWith("menu_")) {
                    // An inclusive pop at index i also removes every entry above it, leaving
                    // exactly i entries, so index i-1 on the next pass is still valid.
                    fm.popBackStackImmediate(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * Matches by prefix, ignoring case, so the tag "F_TICKET" would pop both
     * "F_TICKET_GAMES_DETAILS" and "F_TICKET_1_GAME_DETAILS"; clearFragmentByTag needs an exact
     * name instead.
     */
    public void clearFragmentWithTag(String tag) {
        try{
            FragmentManager fm = getSupportFragmentManager();

            for (int i = fm.getBackStackEntryCount()-1; i>= 0; i--) {
                String fragmentName = fm.getBackStackEntryAt(i).getName();
                if (fragmentName.toLowerCase().startsWith(tag.toLowerCase())) {
                    fm.popBackStackImmediate(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void setTablePredictionToDefault() {
        UserSettings settings = SharedPrefsHandler.getUserSettings(this);
        settings.prediction_option = UserSettings.PREDICTION_1_X_2;
        SharedPrefsHandler.saveUserSettings(settings.toJSON(),this);
    }

    /**
     * The internet listener is only started from the consent callback, so no startup download can
     * begin before the consent step has finished.
     */
    private void initAppContent() {
        GlobalSingleton.init(this);
        AdsConsentWrapper.initAdsConsent(MainActivity.this, "https://portal.example/clients/main/apps/demo//pp.html", () -> initInternetListener());
        initSideMenu();
        NotificationHandler.init(this);
    }

    @Override
    public void onInternetConnectedCallback() {
        super.onInternetConnectedCallback();

        if(!downloaded){
            startDownload();
            downloaded = true;
        }
    }


    /**
     * Each entry closes the drawer and clears the side-menu screens before acting, so menu screens
     * never pile up on one another.
     */
    private void initSideMenu() {

        findViewById(R.id.menu_ad).setOnClickListener(view -> {
            closeDrawer();
            clearFragmentsMenu();
            TextFragment tx = new TextFragment();
            tx.url = "https://portal.example/clients/main/apps/demo/ad.html";
            tx.title = "Data Access Disclosure";
            // Every text page uses the name "MENU_TX", so opening a second page first removes the
            // one already shown.
            addFragmentWithTag(tx,"MENU_TX");
        });

        findViewById(R.id.vip_tips).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearFragmentsMenu();
                // "vip_content" does not start with "menu_", so later menu clicks leave this
                // screen on the back stack.
                addFragmentWithTag(new VIPContentFragment(),"vip_content");
                closeDrawer();
            }
        });

        findViewById(R.id.my_tickets).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeDrawer();
                clearFragmentsMenu();
                gotoMyTicketsList();
            }
        });

        findViewById(R.id.menu_app_options).setOnClickListener(view -> {
            closeDrawer();
            clearFragmentsMenu();
            addFragmentWithTag(new AppSettingsFragment(),"MENU_F_SETTINGS");
        });

        findViewById(R.id.menu_pp).setOnClickListener(view -> {
            closeDrawer();
            clearFragmentsMenu();
            TextFragment tx = new TextFragment();
            tx.url = "https://portal.example/clients/main/apps/demo/pp.html";
            tx.title = "Privacy Policy";
            addFragmentWithTag(tx,"MENU_TX");
        });

        findViewById(R.id.menu_terms).setOnClickListener(view -> {
            closeDrawer();
            clearFragmentsMenu();
            TextFragment tx = new TextFragment();
            tx.url = "https://portal.example/clients/main/apps/demo/tc.html";
            tx.title = "Terms & Conditions";
            addFragmentWithTag(tx,"MENU_TX");
        });

        findViewById(R.id.menu_app_details).setOnClickListener(view -> {
            closeDrawer();
            clearFragmentsMenu();
            TextFragment tx = new TextFragment();
            tx.url = "https://portal.example/clients/main/apps/demo/app.html";
            tx.title = "Tutorial";
            addFragmentWithTag(tx,"MENU_TX");
        });

        findViewById(R.id.menu_share).setOnClickListener(view -> {
            closeDrawer();
            clearFragmentsMenu();
            shareApp();
        });

        findViewById(R.id.menu_contact).setOnClickListener(view -> {
            closeDrawer();
            clearFragmentsMenu();
            // An email intent with a chooser; when no app can handle it, startActivity throws
            // ActivityNotFoundException and a toast is shown.
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"support@contact.example"});
            i.putExtra(Intent.EXTRA_SUBJECT, "Football AI Predictions");
            try {
                startActivity(Intent.createChooser(i, "Send email using..."));
            } catch (ActivityNotFoundException ex) {
                Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();
            }
        });

        findViewById(R.id.menu_rate).setOnClickListener(view -> {
            closeDrawer();
            clearFragmentsMenu();
            RateWrapper.showRate(MainActivity.this);
        });

    }


    private void gotoMyTicketsList() {
        addFragmentWithTag(new MyTicketsFragment(),"MENU_F_MY_BETS");
    }

    private void initBottomMenu() {

    }

    /**
     * Guards the startup chain so that it starts once per successful run; see
     * onInternetConnectedCallback.
     */
    boolean downloaded = false;
    private void startDownload() {
        initUser(this);
    }

    /**
     * Null settings mean none are stored yet, so the user and settings are fetched first.
     * Otherwise the chain goes straight to the games download.
     */
    private void initUser(Context context) {
        if(SharedPrefsHandler.getUserSettings(this)==null){
            retrieveUser(this);
        }
        else{
            downloadGames(context);
        }
    }

    /**
     * With no stored id a new one is requested from the server; with a stored id only that user's
     * settings are fetched.
     */
    private void retrieveUser(Context context) {
        String user_id = SharedPrefsHandler.getSavedUserId(this);
        if(user_id == null){
            showToast("GENERATING NEW USER_ID");
            createUserRemote(this);
        }
        else{
            showToast("USER_ID = "+user_id);
            retrieveUserSettingsFromRemote(context);
        }
    }

    /**
     * On success the returned "user_id" is stored before the settings request runs, because that
     * request reads the stored id. A response without "user_id", invalid JSON or a network error
     * all go to startFailed.
     */
    private void createUserRemote(Context context) {
        RequestQueue queue = GlobalSingleton.getRequestQueue(context);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://portal.example/clients/main/apps/demo/appApi_client.php?app=GLOBAL2&fn=generateGuestUserId&user_id=" + SharedPrefsHandler.getSavedUserId(this), response -> {
            try {
                JSONObject responseJson = new JSONObject(response);
                String user_id = responseJson.getString("user_id");
                showToast("GENERATED_USER_ID = "+user_id);
                SharedPrefsHandler.saveUserId(user_id,context);
                retrieveUserSettingsFromRemote(context);
            } catch (JSONException e) {
                startFailed();
            }
        }, error -> startFailed());

        // add it to the RequestQueue

        queue.add(strReq);
    }

    // a start request failed: tell the user, and let the internet check start again
    private void startFailed() {
        showToastRelease("Service temporary unavailable. Please try again Later.");
        downloaded = false;
    }

    /**
     * If the returned settings fail validSettings, fresh default settings replace them. Either way
     * they are saved before downloadGames, which reads the stored user id. A response without the
     * "settings" key throws JSONException and ends in startFailed.
     */
    private void retrieveUserSettingsFromRemote(Context context) {
        RequestQueue queue = GlobalSingleton.getRequestQueue(context);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://portal.example/clients/main/apps/demo/appApi_client.php?app=GLOBAL2&fn=getSettings&user_id=" +SharedPrefsHandler.getSavedUserId(this), response -> {
            try {
                JSONObject responseJson = new JSONObject(response);
                JSONObject settings = null;

                if(!SharedPrefsHandler.validSettings(responseJson.get("settings"))){
                    settings = SharedPrefsHandler.createNewSettings();
                }
                else
                    settings = new JSONObject(responseJson.getString("settings"));

                SharedPrefsHandler.saveUserSettings(settings,context);
                showToast("SETTINGS REMOTE = "+settings.toString());
                downloadGames(context);
            } catch (JSONException e) {
                startFailed();
            }
        }, error -> startFailed());

        // add it to the RequestQueue
        queue.add(strReq);

    }

    /**
     * A date picked in the UI reloads that day with start false, so a failure here does not reset
     * downloaded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GamesDateChagedEvent _event){
        downloadGames(MainActivity.this, _event.date, false);
    }

    /**
     * Loads today's games as the start download. The leagues download is started right after the
     * request is queued and does not wait for it.
     */
    private void downloadGames(Context context) {
        downloadGames(context, AppUtils.getTodayStringDateFormatTip(), true);
        GlobalSingleton.startLeaguesDownload();
    }

    // start: the app's start download (retried by the internet check when it fails), not a picked date
    private void downloadGames(Context context,String date,boolean start){
        showLoading();
        RequestQueue queue = GlobalSingleton.getRequestQueue(context);

        StringRequest strReq = new StringRequest(Request.Method.GET,
                "https://portal.example/clients/main/apps/demo/appApi_client.php?app=GLOBAL2&fn=getGamesList&day=" +date + "&daysBefore=0&daysAfter=0&user_id=" + SharedPrefsHandler.getSavedUserId(this), response -> {
            try {
                JSONObject responseJson = new JSONObject(response);
                JSONArray games = responseJson.getJSONArray("games");
                JSONObject settings = responseJson.getJSONObject("settings");
                // Each getInt and getString below throws JSONException when its key is missing, so
                // one absent setting makes the whole response count as a failure.
                AppUpdateHelper.init(this,settings);
                GlobalSingleton.video_ads_enabled = settings.getInt("video_ads_enabled");
                GlobalSingleton.interstitial_ads_enabled = settings.getInt("interstitial_ads_enabled");
                GlobalSingleton.huawei_ads_enabled = settings.getInt("huawei_ads_enabled");
                GlobalSingleton.ads_interstitial_delta_1 = settings.getInt("ads_interstitial_delta_1");
                GlobalSingleton.ads_interstitial_delta_2 = settings.getInt("ads_interstitial_delta_2");
                GlobalSingleton.should_hide_betgen = settings.getInt("hide_betgen");
                // hide_betgen equal to 1 hides the My Tickets menu entry; any other value shows
                // it.
                if(GlobalSingleton.should_hide_betgen == 1){
                    findViewById(R.id.my_tickets).setVisibility(View.GONE);
                }
                else{
                    findViewById(R.id.my_tickets).setVisibility(View.VISIBLE);
                }
                GlobalSingleton.setRateCoveringGames(settings);

                JSONObject nomenclatoare = responseJson.getJSONObject("nomenclator");
                NomenclatorHandler.saveNomenclatoare(nomenclatoare,this);

                JSONObject banners = responseJson.getJSONObject("banners");
                // The banner map must be built here, before initSmartBannersAndAdsBySubscriptions,
                // because refreshBanner reads entry 1 of that map.
                initSmartBanners(banners.getJSONArray("smart_banners"),responseJson.getJSONObject("settings").getInt("all_banners_off"));

                // The callback pushes the purchase options screen under the name
                // "vip_buy_options".
                SplashPopup.show(settings.getInt("popup_on"),
                        settings.getString("popup_title"),
                        settings.getString("popup_text"),
                        this, () -> {
                                addFragmentWithTag(new BuyOptionsFragment(false,true),"vip_buy_options");
                    });

                initSmartBannersAndAdsBySubscriptions();

                // Groups games by league. The LinkedHashMap keeps leagues in the order they first
                // appear, and leagues gets one ShortLeague per distinct id. Example: games in
                // leagues 5, 7, 5 give a map {5: [g1, g3], 7: [g2]} and leagues [5, 7].
                LinkedHashMap<Long, ArrayList<RemoteGame>> mapLeagues = new LinkedHashMap<>();
                ArrayList<ShortLeague> leagues = new ArrayList<>();
                ArrayList<RemoteGame> all_games = new ArrayList<>();
                Gson gson = new GsonBuilder()
                        .create();

                for (int i = 0; i < games.length(); i++) {
                    JSONObject gameJsonObj = games.getJSONObject(i);
                    RemoteGame game = gson.fromJson(gameJsonObj.toString(), RemoteGame.class);
                    game.fillData();
                    try {
                        // Gson reads the untyped probabilities field as a LinkedTreeMap. It is
                        // written back to JSON and parsed again as Probability; any failure leaves
                        // probability_data unset, and the game is still kept.
                        if (game.probabilities instanceof LinkedTreeMap)
                            game.probability_data = gson.fromJson(gson.toJson(game.probabilities).toString(), Probability.class);
                    }
                    catch (Exception ignored){

                    }
                    if (mapLeagues.get(game.league_id)==null) {
                        mapLeagues.put(game.league_id,new ArrayList<>());
                        leagues.add(new ShortLeague(game.league_id,game.league_name, game.country_name,game.league_favorite,game.league_star));
                    }
                    mapLeagues.get(game.league_id).add(game);
                    all_games.add(game);
                }
                hideLoading();
                continueToMainGamesFragment(all_games, leagues,mapLeagues,date);
            } catch (JSONException e) {
                hideLoading();
                showToastRelease("Service temporary unavailable. Please try again Later.");
                if (start) downloaded = false;
            }
        }, error -> {
            hideLoading();
            showToastRelease("Service temporary unavailable. Please try again Later.");
            if (start) downloaded = false;
        });

        // add it to the RequestQueue
        queue.add(strReq);
    }

    /**
     * Logged-in users first send a "checkin" POST with their token. Only a response holding
     * "status_code" stores the transactions, builds the banner and, when banner ads are not
     * disabled, the interstitials. Errors and other responses are ignored, so in that case this
     * path builds no banner. Logged-out users get interstitials and the banner right away.
     */
    private void initSmartBannersAndAdsBySubscriptions() {
        if(SharedPrefsHandler.isLoggedIn(this)){
            JSONObject postData = new JSONObject();
            try {
                postData.put("token", SharedPrefsHandler.getRemoteUserToken(this));
                postData.put("function", "checkin");
            } catch (Exception ignored) {
            }

            RequestQueue queue = GlobalSingleton.getRequestQueue(this);

            StringRequest postRequest = new StringRequest(Request.Method.POST, "https://portal.example/clients/main/apps/demo/purchase_api_v1.php",
                    response -> {
                        try{
                            JSONObject responseJSON = new JSONObject(response);
                            if(responseJSON.has("status_code")){
                                JSONObject user = responseJSON.getJSONObject("user");
                                SharedPrefsHandler.saveUserTransactions(this,user.getJSONArray("transactions").toString());
                                initBannerMain();
                                if(!GlobalSingleton.banner_ads_disabled){
                                    initInterstitialAds();
                                }
                            }
                        }
                        catch (JSONException e){
                        }
                    },
                    error -> {
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("data", postData.toString());
                    return params;
                }
            };

            queue.add(postRequest);
        }
        else{
            initInterstitialAds();
            initBannerMain();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideBetGenEvent _event){
        clearFragmentByTag("F_TICKET_GAMES_DETAILS");
        clearFragmentByTag("F_BET_GEN");
    }



    /**
     * Matches the whole name, ignoring case, unlike the prefix match in clearFragmentWithTag. It
     * pops every matching entry, together with everything above it.
     */
    public void clearFragmentByTag(String tag) {
        try{
            FragmentManager fm = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();

            for (int i = fm.getBackStackEntryCount()-1; i>= 0; i--) {
                String fragmentName = fm.getBackStackEntryAt(i).getName();
                if (fragmentName.equalsIgnoreCase(tag)) {
                    fm.popBackStackImmediate(fm.getBackStackEntryAt(i).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void initBannerMain() {
        initAds();
        refreshBanner();
    }

    /**
     * Ad status is refreshed before the container is emptied and rebuilt, so repeated calls do not
     * stack banners. The banner comes from smart banner entry 1; any exception while building is
     * swallowed and leaves the container empty.
     */
    private void refreshBanner(){
        GlobalSingleton.refreshAdsStatus();
        RelativeLayout ad_banner = findViewById(R.id.ad_banner);
        ad_banner.removeAllViews();
        try{
            SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(),GlobalSingleton.smartBannersMap.get(1),ad_banner);
        }
        catch (Exception ignored){}
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MenuRefreshEvent event){
        clearFragmentsMenu();
        refreshLoginSideMenu();
        refreshBanner();
    }

    /**
     * The completion callback does nothing, so the calls that follow do not wait for
     * initialization. It runs again on every initBannerMain call.
     */
    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    /**
     * Splits games into a favorites group and the rest, sorts each group, and joins them favorites
     * first. A league counts as a favorite if the server flags it and the user has never changed
     * it, or if the user marked it. Example: league_favorite 1 and untouched goes first;
     * league_favorite 1 but touched and not marked goes to the rest.
     */
    private void continueToMainGamesFragment(ArrayList<RemoteGame> all_games, ArrayList<ShortLeague> leagues, LinkedHashMap<Long, ArrayList<RemoteGame>> mapLeagues, String date) {
        ArrayList<RemoteGame> top_games = new ArrayList<>();
        ArrayList<RemoteGame> others_games = new ArrayList<>();
        UserSettings userSettings = SharedPrefsHandler.getUserSettings(this);

        try{
            for(RemoteGame game : all_games){
                if((game.league_favorite==1&&!userSettings.isTouched(game.league_id))|| userSettings.isFavorite(game.league_id)){
                    game.favorite = true;
                    top_games.add(game);
                }
                else{
                    others_games.add(game);
                }
            }
        }
        catch (Exception ignored){}

        // Sorts by match_time, then country, then league_star from high to low, then league name.
        // Example: two games at "18:00" in the same country with stars 2 and 0 put the star-2
        // league first. Times are compared as text, so they sort by time only when written in the
        // same fixed-width form.
        Comparator<RemoteGame> gameComparator = new Comparator<RemoteGame>() {
            @Override
            public int compare(RemoteGame game1, RemoteGame game2) {
                if(game1.match_time.equalsIgnoreCase(game2.match_time)){
                    if(game1.country_name.equalsIgnoreCase(game2.country_name)){
                        if(game2.league_star!=game1.league_star){
                            return Integer.compare(game2.league_star,game1.league_star);
                        }
                        return game1.league_name.compareToIgnoreCase(game2.league_name);
                    }
                    return game1.country_name.compareToIgnoreCase(game2.country_name);
                }
                else{
                    return game1.match_time.compareToIgnoreCase(game2.match_time);
                }

            }
        };

        Collections.sort(top_games,gameComparator);
        Collections.sort(others_games,gameComparator);

        // The parameter is replaced by a new list, so the caller's list keeps its original order.
        all_games = new ArrayList<>();
        all_games.addAll(top_games);
        all_games.addAll(others_games);


        // The leagues and the map keep the order of the server response; only all_games carries
        // the favorites-first sort.
        MainGamesFragment fragment = new MainGamesFragment();
        fragment.leagues = leagues;
        fragment.games = mapLeagues;
        fragment.all_games = all_games;
        fragment.date = date;
        addFragmentWithTag(fragment,"F_GAMES");

    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new OnBackPressedEvent());
        if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            finish();
        } else {
            EventBus.getDefault().post(new AdQueryClickEvent());
            checkTransactions();
            super.onBackPressed();
            // Checked after super.onBackPressed, so the container already shows the screen that
            // the pop revealed.
            if(getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainGamesFragment){
                EventBus.getDefault().post(new onShowTopIconsEvent());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkTransactions();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowTicketWithGamesEvent _event){
        showTicket(_event.getList());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(HideLoadigEvent _event){
        // Hides the loading view 100 ms after the event instead of at once.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideLoading();
            }
        }, 100);

    }

    /**
     * Opens ticket details from a given prediction list with no hash and routing shown, under the
     * name that HideBetGenEvent and clearFragmentsMenu pop.
     */
    public void showTicket(ArrayList<RemoteTicketPrediction> list) {
        BetGenTicketDetailsFragment fragment = new BetGenTicketDetailsFragment();
        fragment.hash = null;
        fragment.showRouting = true;
        fragment.games = list;
        addFragmentWithTag(fragment,"F_TICKET_GAMES_DETAILS");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowBetGenEvent _event){
        addFragmentWithTag(new BetGeneratorFragment(),"F_BET_GEN");
    }

    /**
     * Builds a new map keyed by banner id and assigns it to the singleton in one step at the end,
     * so readers see either the old map or the finished new one. With all_banners_off equal to 1,
     * every item gets content "hidden", an empty action and percent 0. A later banner with the
     * same id replaces an earlier one.
     */
    private static void initSmartBanners(JSONArray banners,int banners_disabled) {
        Map<Integer, SmartBannerData> mapNew = new HashMap<>();
        Gson gson = new GsonBuilder()
                .create();

        for (int k = 0; k < banners.length(); k++) {
            try {
                JSONObject json = banners.getJSONObject(k);
                SmartBannerData bannerData = gson.fromJson(json.toString(),SmartBannerData.class);
                if(banners_disabled==1) {
                    for(SmartBannerItemSettings itemSettings : bannerData.content){
                        itemSettings.content = "hidden";
                        itemSettings.action = "";
                        itemSettings.percent = 0;
                    }
                }
                mapNew.put(bannerData.id,bannerData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GlobalSingleton.smartBannersMap = mapNew;
    }


}

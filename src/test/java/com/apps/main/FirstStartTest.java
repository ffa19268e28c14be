/*
 * Tests the app's start against the backend AppTestBase starts, on a screen 360 dp wide and 2000
 * dp tall. It covers the consent screen on a fresh install, the guest user and its settings,
 * today's games grouped into favourite and other competitions, and a later start that skips
 * consent. Other tests cover starting offline, start requests that fail one after another and are
 * retried, how server settings decide favourites, and server settings that hide the generator,
 * show a popup and count starts for an update notice.
 */
package com.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.backup.UserSettings;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.storage.RemoteGame;
import com.apps.main.ui.ConsentFragment;
import com.apps.main.ui.MainGamesFragment;
import com.apps.main.ui.account.purchasing.BuyOptionsFragment;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** First start, consent, guest user, today's games, and the rules under them. */
@Config(qualifiers = "w360dp-h2000dp")
public class FirstStartTest extends AppTestBase {

    /**
     * Application context under which the persisted flags the tests read and write are kept.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** The league headings and "Country: League" rows the games screen shows, in order. */
    private static List<String> leagueRows(MainActivity activity) {
        List<String> out = new ArrayList<>();
        for (String s : texts(top(activity).getView().findViewById(R.id.list)))
            if (s.endsWith("COMPETITIONS") || s.matches("[A-Z][a-z]+: .+"))
                out.add(s);
        return out;
    }

    @Test
    public void freshInstallConsentGuestAndTodaysGamesThenSecondStart() {
        // Unsubscribed first so the check after consent shows the topic was subscribed during this
        // run.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("tips_ai");
        MainActivity quit = startFresh();
        quit.findViewById(R.id.bt_exit).performClick();
        // Exit on the consent screen finishes the activity and leaves the consent flag at 0, so
        // the next start shows consent again.
        assertTrue(quit.isFinishing());
        assertEquals(0, GlobalSingleton.getIntPersistant("consent" + ctx.getPackageName(), ctx));

        MainActivity activity = startFresh();
        assertTrue(top(activity) instanceof ConsentFragment);
        View consent = top(activity).getView();
        assertTrue(shadowOf((WebView) consent.findViewById(R.id.web)).getLastLoadedUrl().endsWith("/ad.html"));
        ImageView yes = consent.findViewById(R.id.img_ads_yes), no = consent.findViewById(R.id.img_ads_no);
        assertNotNull(yes.getDrawable());
        // The two choices exclude each other: no stores npa "1" and moves the image to the no row;
        // yes stores "0" and moves it back.
        consent.findViewById(R.id.parent_ads_no).performClick();
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", ctx));
        assertNull(yes.getDrawable());
        assertNotNull(no.getDrawable());
        consent.findViewById(R.id.parent_ads_yes).performClick();
        assertEquals("0", GlobalSingleton.getStringPersistant("npa", ctx));
        assertNotNull(yes.getDrawable());

        consent.findViewById(R.id.bt_continue).performClick();
        waitFor(() -> top(activity) instanceof MainGamesFragment);
        settle();
        // Continue stores consent 1, and a guest user id is saved.
        assertEquals(1, GlobalSingleton.getIntPersistant("consent" + ctx.getPackageName(), ctx));
        String userId = SharedPrefsHandler.getSavedUserId(ctx);
        assertNotNull(userId);
        // the guest's server settings are empty: fresh ones are saved
        assertEquals(new UserSettings().toJSON(), SharedPrefsHandler.getUserSettings(ctx).toJSON());
        View games = top(activity).getView();
        assertEquals(LocalDate.now().toString(), ((TextView) games.findViewById(R.id.date)).getText().toString());
        // Favourite heading, two favourite leagues, other heading, then the one remaining league.
        assertEquals(Arrays.asList("FAVORITE COMPETITIONS", "England: Premier League", "Spain: La Liga",
                "OTHER COMPETITIONS", "Scotland: Premiership"), leagueRows(activity));
        assertTrue(texts(games).containsAll(Arrays.asList("Eastcombe United", "Northbridge Rovers", "N/A")));
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("tips_ai"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_tickets).getVisibility());
        assertEquals(View.VISIBLE, games.findViewById(R.id.btn_betgen).getVisibility());

        // second start: no consent, same user id, games again
        MainActivity second = launch();
        waitFor(() -> top(second) instanceof MainGamesFragment);
        settle();
        // The second start also keeps a single back stack entry, the games screen.
        assertEquals(1, second.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(userId, SharedPrefsHandler.getSavedUserId(ctx));
        // The same five league rows as on the first start.
        assertEquals(5, leagueRows(second).size());
    }

    @Test
    public void consentChoiceOutlivesRecreate() {
        // Built directly rather than through launch, so stopBackend does not track it; the test
        // destroys it itself at the end.
        org.robolectric.android.controller.ActivityController<MainActivity> c =
                org.robolectric.Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        top(c.get()).getView().findViewById(R.id.parent_ads_no).performClick();
        // After the activity is rebuilt the stored npa value and the no image must both still be
        // set.
        c.recreate();
        settle();
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", ctx));
        assertNotNull(((ImageView) top(c.get()).getView().findViewById(R.id.img_ads_no)).getDrawable());
        c.pause().stop().destroy();
    }

    @Test
    public void noInternetShowsTheOfflineViewUntilConnected() {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so it can be put back; a null active network means no
        // connection.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        GlobalSingleton.setIntPersistant(1, "consent" + ctx.getPackageName(), ctx);
        MainActivity activity = launch();
        settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_no_internet).getVisibility());
        // Offline no fragment is placed and no guest user is created.
        assertNull(top(activity));
        assertNull(SharedPrefsHandler.getSavedUserId(ctx));

        shadowOf(cm).setActiveNetworkInfo(network);
        // The network comes back without a relaunch, so the app must notice by itself and show the
        // games.
        waitFor(() -> top(activity) instanceof MainGamesFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_no_internet).getVisibility());
    }

    private static final String UNAVAILABLE = "Service temporary unavailable. Please try again Later.";

    /** Waits for the failure toast, the loading indicator down, and the state the failure leaves; no games shown. */
    private static void toldOfFailure(MainActivity activity, BooleanSupplier state) {
        // Reset first so only a toast from a newer failure satisfies the wait; all three
        // conditions must hold at the same time.
        ShadowToast.reset();
        waitFor(() -> UNAVAILABLE.equals(ShadowToast.getTextOfLatestToast()) && state.getAsBoolean()
                && activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        // No fragment means the games screen was never placed.
        assertNull(top(activity));
    }

    @Test
    public void failedStartRequestsAreToldAndTriedAgain() {
        GlobalSingleton.setIntPersistant(1, "consent" + ctx.getPackageName(), ctx);
        // Each start request fails until its name is removed; the removals below let the app
        // through one step at a time, user id, then settings, then games, without a relaunch.
        backend.failing.addAll(Arrays.asList("generateGuestUserId", "getSettings", "getGamesList"));
        MainActivity activity = launch();
        toldOfFailure(activity, () -> SharedPrefsHandler.getSavedUserId(ctx) == null);
        backend.failing.remove("generateGuestUserId");
        // The user id succeeded but the settings are still missing.
        toldOfFailure(activity, () -> SharedPrefsHandler.getSavedUserId(ctx) != null && SharedPrefsHandler.getUserSettings(ctx) == null);
        backend.failing.remove("getSettings");
        toldOfFailure(activity, () -> SharedPrefsHandler.getUserSettings(ctx) != null);
        backend.failing.remove("getGamesList");
        waitFor(() -> top(activity) instanceof MainGamesFragment);
    }

    @Test
    public void savedServerSettingsAreKeptOtherwiseFresh() throws Exception {
        // a user id with settings on the server (favourite and touched league 272)
        SharedPrefsHandler.saveUserId("100001", ctx);
        startWithConsent();
        UserSettings settings = SharedPrefsHandler.getUserSettings(ctx);
        assertArrayEquals(new long[]{272}, settings.favorite_leagues);
        assertArrayEquals(new long[]{272}, settings.touched_leagues);
        assertEquals("100001", SharedPrefsHandler.getSavedUserId(ctx));
        // settings that are not a JSON string are not used
        assertFalse(SharedPrefsHandler.validSettings(new JSONObject(settings.toJSON())));
        // An empty string is rejected as well.
        assertFalse(SharedPrefsHandler.validSettings(""));
    }

    private static void assertArrayEquals(long[] expected, long[] actual) {
        // Compared through Arrays.toString so a failure message shows both arrays.
        assertEquals(Arrays.toString(expected), Arrays.toString(actual));
    }

    @Test
    public void favouritesAreServerFavouritesNotTouchedOrTheUsersStars() {
        UserSettings settings = new UserSettings();
        settings.favorite_leagues = new long[]{150};
        settings.touched_leagues = new long[]{152, 150};
        SharedPrefsHandler.saveUserId("100002", ctx);
        // League 150 is the only favourite, while 152 is touched as well.
        SharedPrefsHandler.saveUserSettings(settings.toJSON(), ctx);
        MainActivity activity = startWithConsent();
        assertEquals(Arrays.asList("FAVORITE COMPETITIONS", "Scotland: Premiership", "Spain: La Liga",
                "OTHER COMPETITIONS", "England: Premier League"), leagueRows(activity));
        // the flat list (sort by time): favourites first, each part by time
        List<String> flat = new ArrayList<>();
        List<RemoteGame> all = ((MainGamesFragment) top(activity)).all_games;
        for (int i = 0; i < all.size(); i++) {
            // Each league id gets a * when its game is a favourite.
            flat.add(all.get(i).league_id + (all.get(i).favorite ? "*" : ""));
            if (i > 0 && all.get(i).favorite == all.get(i - 1).favorite)
                assertTrue(all.get(i - 1).match_time.compareTo(all.get(i).match_time) <= 0);
        }
        // Favourite games come first, then the two games of league 152.
        assertEquals(Arrays.asList("150*", "302*", "150*", "302*", "152", "152"), flat);
    }

    /** The update notices shown so far. */
    private static List<Dialog> notices() {
        List<Dialog> out = new ArrayList<>();
        // Searches every dialog shown so far, so notices from earlier starts in the test are still
        // counted.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (texts(d.getWindow().getDecorView()).contains("Update available"))
                out.add(d);
        return out;
    }

    @Test
    public void serverSettingsHideBetgenShowThePopupAndCountStartsForTheUpdateNotice() {
        // Edited in place, so each later start reads the changed values.
        JsonObject settings = backend.data().getAsJsonObject("settings");
        settings.addProperty("hide_betgen", 1);
        settings.addProperty("popup_on", 1);
        settings.addProperty("popup_title", "Weekend offer");
        settings.addProperty("popup_text", "Three tips a day");
        // the app is version 1: version 3 is within the allowed delta (3), not counted
        settings.addProperty("current_apk_version", 3);
        settings.addProperty("apk_version_notice_delta", 2);
        MainActivity activity = startWithConsent();
        // hide_betgen hides both the generator button and the saved tickets button.
        assertEquals(View.GONE, top(activity).getView().findViewById(R.id.btn_betgen).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.my_tickets).getVisibility());
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The popup shows only its title, its text and Continue.
        assertEquals(Arrays.asList("Weekend offer", "Three tips a day", "Continue"), texts(popup.getWindow().getDecorView()));
        popup.findViewById(R.id.btn_submit).performClick();
        settle();
        assertFalse(popup.isShowing());
        // Continue closes the popup and opens the purchase options, with the first option gone.
        assertTrue(top(activity) instanceof BuyOptionsFragment);
        assertEquals(View.GONE, top(activity).getView().findViewById(R.id.buy_parent_1).getVisibility());

        // version 4: starts are counted; the notice comes on the 2nd, "later" counts again from 1
        settings.addProperty("hide_betgen", 0);
        settings.addProperty("popup_on", 0);
        settings.addProperty("current_apk_version", 4);
        startWithConsent();
        // The first counted start shows no notice.
        assertEquals(0, notices().size());
        startWithConsent();
        assertEquals(1, notices().size());
        notices().get(0).findViewById(R.id.btn_later).performClick();
        // Later closes the notice.
        assertFalse(notices().get(0).isShowing());
        startWithConsent();
        // The count restarts after later, so this start adds no notice.
        assertEquals(1, notices().size());
        MainActivity last = startWithConsent();
        // The start after it shows a second notice.
        assertEquals(2, notices().size());
        notices().get(1).findViewById(R.id.btn_submit).performClick();
        Intent store = shadowOf(last).getNextStartedActivity();
        // Submit opens the app's store page through the store app's package.
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.apps.main", store.getDataString());
    }
}

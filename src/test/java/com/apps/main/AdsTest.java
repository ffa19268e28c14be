/*
 * Checks banners and interstitials in MainActivity as the test backend's settings, games and
 * purchases drive them. Banners must show on the main screen and on screen footers. The list
 * banner must appear on the 40th game at about its configured chance. all_banners_off or a valid
 * product 20 purchase must remove the ads. Going back must show an interstitial only when its
 * timing and gates allow. The private interstitialAdAdmob field of BaseActivity is read by
 * reflection. A different object there after going back counts as a shown ad, since showing one
 * loads a replacement.
 */
package com.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseActivity;
import com.apps.main.storage.events.GamesDateChagedEvent;
import com.apps.main.ui.GameDetailsFragment;
import com.apps.main.ui.GamesAdapter;
import com.apps.main.ui.GamesExpandableAdapter;
import com.apps.main.ui.MainGamesFragment;
import com.apps.main.ui.account.content.VIPContentFragment;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonParser;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.net.ssl.HttpsURLConnection;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Smart banners 1/3/12 and the interstitials, as the games-list answer and a no-ads purchase say. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsTest extends AppTestBase {

    private static final String TOKEN = "3f6c1e0a9d2b47e8a5c4b1f09e7d6a21";

    @After
    public void playServicesBack() {
        // Restores Play services after each test, because the last test marks them missing.
        GoogleApiAvailability.setMissingForTest(false);
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        // The field is looked up on the class given, so a superclass field such as BaseActivity's
        // is reached by passing that class.
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static Object interstitial(MainActivity a) throws Exception {
        return field(a, BaseActivity.class, "interstitialAdAdmob");
    }

    /** 40 more games today in the Scottish Premiership, so that the day's list passes 40 games. */
    private void fortyMoreGamesToday() {
        // Ids 9100 to 9139, kick-offs 23:10 to 23:49 (10 + i minutes), every game with the same
        // two team ids 43 and 44.
        for (int i = 0; i < 40; i++)
            backend.games().add(JsonParser.parseString("{\"id\":" + (9100 + i) + ",\"d\":0,\"t\":\"23:" + (10 + i) + "\",\"h\":43,\"a\":44}").getAsJsonObject());
    }

    private static ViewGroup footer(MainActivity activity) {
        return top(activity).getView().findViewById(R.id.footer_banner);
    }

    private static GameDetailsFragment openDetails(MainActivity activity) {
        GameDetailsFragment f = new GameDetailsFragment();
        f.match_id = "1007";
        activity.addFragmentWithTag(f, "F_GAME_DETAILS");
        // Runs the queued fragment transaction so the details view exists before the caller reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return f;
    }

    @Test
    public void bannersOnTheMainAndFooterScreens() {
        MainActivity activity = startWithConsent();
        ViewGroup main = activity.findViewById(R.id.ad_banner);
        assertEquals(1, main.getChildCount());
        // Tapping the main banner opens its action as an ACTION_VIEW intent.
        main.getChildAt(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://app.example/clients/main/apps/demo/app.html", open.getDataString());

        // banner 12 (a picture without an action) at the foot of the details, generator, tickets and settings
        int[] taps = {0, R.id.btn_betgen, R.id.my_tickets, R.id.menu_app_options};
        for (int tap : taps) {
            if (tap == 0)
                openDetails(activity);
            else
                activity.findViewById(tap).performClick();
            settle();
            assertEquals(1, footer(activity).getChildCount());
            // No click listener means tapping the footer banner opens nothing.
            assertFalse(footer(activity).getChildAt(0).hasOnClickListeners());
        }
    }

    @Test
    public void listBannerEvery40thGameByPercentUnlessAllBannersOff() throws Exception {
        fortyMoreGamesToday();
        MainActivity activity = startWithConsent();
        MainGamesFragment games = (MainGamesFragment) top(activity);
        ExpandableListView list = games.getView().findViewById(R.id.list);
        GamesExpandableAdapter byLeague = (GamesExpandableAdapter) list.getExpandableListAdapter();
        // A flat adapter over the same games lets single positions be checked by index.
        GamesAdapter all = new GamesAdapter(activity, 0, games.all_games);
        // banner 3 is a picture 70% of the time: on the league whose games pass the 40th, in the flat list on game 40
        int shownLeague = 0, shownGame = 0;
        // At 70% over 300 draws, about 210 are expected, with a standard deviation of about 7.9
        // (the square root of 63). The 180–240 window is about ±3.8 deviations wide.
        for (int n = 0; n < 300; n++) {
            for (int g = 0; g < byLeague.getGroupCount(); g++) {
                boolean shown = byLeague.getGroupView(g, true, null, list).findViewById(R.id.img_banner).getVisibility() == View.VISIBLE;
                // Only the Premiership group may carry the banner, since its games pass the 40th.
                assertTrue(!shown || byLeague.getGroup(g).name.equals("Premiership"));
                shownLeague += shown ? 1 : 0;
            }
            // Positions 39 and 41, next to 40, and position 0 must never show the banner.
            for (int p : new int[]{0, 39, 40, 41})
                if (all.getView(p, null, list).findViewById(R.id.img_banner_tbl).getVisibility() == View.VISIBLE) {
                    assertEquals(40, p);
                    shownGame++;
                }
        }
        assertTrue("league banner " + shownLeague, shownLeague > 180 && shownLeague < 240);
        assertTrue("game banner " + shownGame, shownGame > 180 && shownGame < 240);

        // all_banners_off: the next games answer hides every banner
        backend.data().getAsJsonObject("settings").addProperty("all_banners_off", 1);
        EventBus.getDefault().post(new GamesDateChagedEvent(games.date));
        // The games answer replaces the screen with a new MainGamesFragment, so the wait is for a
        // different instance.
        waitFor(() -> top(activity) != games && top(activity) instanceof MainGamesFragment);
        settle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_banner)).getChildCount());
        for (int n = 0; n < 50; n++)
            assertEquals(View.GONE, all.getView(40, null, list).findViewById(R.id.img_banner_tbl).getVisibility());
        openDetails(activity);
        settle();
        assertEquals(0, footer(activity).getChildCount());
    }

    private static void addNoAdsTransaction() throws Exception {
        // Posts the same form field "data" with an "add" record that PurchaseChecker sends,
        // directly to the backend.
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://portal.example/clients/main/apps/demo/purchase_api_v1.php").openConnection();
        c.setDoOutput(true);
        String data = "{\"function\":\"add\",\"token\":\"" + TOKEN + "\",\"product_id\":20,\"no_days\":30,\"receipt_hash\":\"ads-test\"}";
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        // A 200 confirms the backend accepted the record before the app is started again.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
    }

    @Test
    public void loggedInUserSeesAdsUntilNoAdsPurchase() throws Exception {
        // logged in as the app leaves it after a login: ads as for a guest
        SharedPrefsHandler.saveRemoteUserCredentials(RuntimeEnvironment.getApplication(), "100001", "tester", TOKEN, "[]");
        MainActivity first = startWithConsent();
        waitFor(() -> ((ViewGroup) first.findViewById(R.id.ad_banner)).getChildCount() == 1);
        waitFor(() -> {
            try {
                return interstitial(first) != null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // a valid "remove ads" (product 20) purchase: the checkin after the games turns banners and interstitials off
        addNoAdsTransaction();
        // The app is started again so its startup requests run while the new purchase is on the
        // server.
        MainActivity activity = startWithConsent();
        waitFor(() -> GlobalSingleton.banner_ads_disabled);
        settle();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.ad_banner)).getChildCount());
        assertNull(interstitial(activity));
        openDetails(activity);
        settle();
        assertEquals(0, footer(activity).getChildCount());
    }

    private static void sleepUntil(long time) throws InterruptedException {
        // The max keeps the argument at 0 or above, because Thread.sleep throws
        // IllegalArgumentException for a negative time.
        Thread.sleep(Math.max(0, time - System.currentTimeMillis()));
    }

    private static void open(MainActivity activity, String tag) {
        // A tag starting "vip" opens the VIP content screen; any other tag opens the details
        // screen.
        if (tag.startsWith("vip"))
            activity.addFragmentWithTag(new VIPContentFragment(), tag);
        else
            openDetails(activity);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Goes back from the top screen; true when an interstitial was shown (and a new one loaded). */
    private static boolean backShowsAd(MainActivity activity) throws Exception {
        Object before = interstitial(activity);
        assertNotNull(before);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        Object after = interstitial(activity);
        assertNotNull(after);
        // Identity, not equality: only a new interstitial object counts as an ad shown.
        return after != before;
    }

    @Test
    public void interstitialOnBackAfterDelta1ThenEveryDelta2AndItsGates() throws Exception {
        MainActivity activity = startWithConsent();
        String day = ((MainGamesFragment) top(activity)).date;
        // The results are not checked here; the timed checks begin after the games reload below.
        for (String tag : new String[]{"vip_content", "F_GAME_DETAILS", "F_GAME_DETAILS"}) {
            open(activity, tag);
            backShowsAd(activity);
        }
        // settings: ads_interstitial_delta_1 3 s, ads_interstitial_delta_2 5 s, counted from the games answer
        open(activity, "F_GAME_DETAILS");
        EventBus.getDefault().post(new GamesDateChagedEvent(day));
        waitFor(() -> top(activity) instanceof MainGamesFragment);
        // The time the reload answer was seen, taken as the start of delta_1.
        long loaded = System.currentTimeMillis();
        assertFalse("before delta_1", backShowsAd(activity));
        open(activity, "F_GAME_DETAILS");
        open(activity, "vip_content");
        // 3.3 s is 300 ms past delta_1.
        sleepUntil(loaded + 3300);
        assertFalse("never from a VIP screen", backShowsAd(activity));
        // With the VIP screen gone, going back from the details screen is now allowed and shows
        // the ad.
        assertTrue("after delta_1", backShowsAd(activity));
        long shown = System.currentTimeMillis();
        // 3.5 s after the last ad is past delta_1 (3 s) but short of delta_2 (5 s).
        sleepUntil(shown + 3500);
        assertFalse("before delta_2 (though after delta_1)", backShowsAd(activity));
        open(activity, "F_GAME_DETAILS");
        // Now 5.3 s after the last ad, so delta_2 has passed and only the disabled switch should
        // block the ad.
        sleepUntil(shown + 5300);
        GlobalSingleton.interstitial_ads_enabled = 0;
        try {
            assertFalse("interstitials disabled", backShowsAd(activity));
        } finally {
            // Restored in finally so a failed assertion does not leave interstitials off for later
            // tests.
            GlobalSingleton.interstitial_ads_enabled = 1;
        }
        long gated = System.currentTimeMillis();
        open(activity, "F_GAME_DETAILS");
        // Waits another 5.3 s so delta_2 has surely passed, leaving missing Play services as the
        // only reason left to refuse.
        sleepUntil(gated + 5300);
        GoogleApiAvailability.setMissingForTest(true); // with huawei_ads_enabled 0 from the server
        assertFalse("no Play services", backShowsAd(activity));
    }
}

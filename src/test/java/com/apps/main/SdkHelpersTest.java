/*
 * Drives the sdk download helpers against the local backend and checks the tip, settings, game,
 * nomenclator, image-view and user models directly. A games download reports through three
 * callbacks, which append to the list and counters below. Tests then move the main looper's clock
 * with passSeconds so any retry timer fires, and assert how often each callback ran. SilentServer
 * accepts connections and never replies, which lets tests reach the five-second late path without
 * a real delay. JUnit builds a fresh instance for each test, so these fields start empty every
 * time.
 */
package com.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import com.apps.main.sdk.backup.UserSettings;
import com.apps.main.sdk.helpers.GamesDownloader;
import com.apps.main.sdk.helpers.IgnitionDownloadManager;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.storage.DayTipContainer;
import com.apps.main.sdk.storage.Tip;
import com.apps.main.sdk.storage.User;
import com.apps.main.sdk.ui.ResizableImageViewH;
import com.apps.main.storage.RemoteGame;
import com.apps.main.storage.nomenclator.NomContainer;
import com.apps.main.storage.nomenclator.NomGameContainer;
import com.apps.main.storage.nomenclator.NomenclatorHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The sdk's download helpers against the backend replacement, and the tip model's rules. */
public class SdkHelpersTest extends AppTestBase {

    /**
     * Base address of the text pages; tests append pp.html or tc.html, which the backend serves,
     * or none.html and none2.html, which it does not.
     */
    private static final String PAGES = "https://portal.example/clients/main/apps/app/";
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Each list array the success callback handed over, in order; asserting its size proves
     * success fired only once.
     */
    private final List<ArrayList<Tip>[]> downloads = new ArrayList<>();
    /**
     * One-element arrays so the lambdas can increment them, since captured locals must be
     * effectively final; they count the late and error callbacks.
     */
    private final int[] delayed = {0}, errors = {0};

    /** Accepts connections and never answers: a backend that is late. */
    private static class SilentServer {
        final ServerSocket server;
        /**
         * Accepted sockets are kept open so each client waits for an answer that never comes; the
         * list is synchronized because the acceptor thread adds while the test thread reads.
         */
        final List<Socket> held = Collections.synchronizedList(new ArrayList<>());
        final Thread acceptor;

        SilentServer(int port) throws IOException {
            // Binds to the address that portal.example resolves to, so requests for that host
            // reach this socket; port 0 picks a free port, and 443 takes the https port once the
            // backend has stopped.
            server = new ServerSocket(port, 50, InetAddress.getByName("portal.example"));
            // The loop only ends when closing the server makes accept() throw.
            acceptor = new Thread(() -> {
                try {
                    while (true) held.add(server.accept());
                } catch (IOException closed) {
                }
            });
            // Daemon, so an acceptor that is still blocked cannot keep the JVM alive.
            acceptor.setDaemon(true);
            acceptor.start();
        }

        /** Stops listening; the port is free once the thread blocked in accept() has left it. */
        void stopListening() throws IOException, InterruptedException {
            server.close();
            acceptor.join();
        }

        void close() throws IOException, InterruptedException {
            stopListening();
            // Iterating a synchronized list needs its lock held by hand.
            synchronized (held) {
                // Closing the held sockets makes every waiting request fail at that moment.
                for (Socket s : held) s.close();
            }
        }
    }

    private void downloadGames() {
        // Success records the lists, the second callback counts late answers and the third counts
        // errors.
        GamesDownloader.downloadGames(ctx, lists -> downloads.add(lists), () -> delayed[0]++, () -> errors[0]++);
    }

    private static void passSeconds(int s) {
        // Moving the looper clock forward runs delayed posts such as the five-second retry timer;
        // settle() then lets the resulting work finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s));
        settle();
    }

    @Test
    public void downloadGamesHandsEachTipsListAndSavesSettings() {
        // Values the download must overwrite, so the asserts at the end prove the settings from
        // the response were saved.
        GlobalSingleton.video_ads_enabled = 0;
        GlobalSingleton.ads_interstitial_delta_2 = 0;
        GlobalSingleton.smartBannersMap = null;
        downloadGames();
        waitFor(() -> !downloads.isEmpty());
        // Six more seconds let any pending retry timer fire, so a second success would show up in
        // the size check.
        passSeconds(6);

        assertEquals(1, downloads.size());
        assertEquals(0, delayed[0] + errors[0]);
        ArrayList<Tip>[] lists = downloads.get(0);
        assertEquals(8, lists.length);
        Tip today = lists[0].get(0);
        assertEquals("Eastcombe United - Northbridge Rovers", today.title);
        assertEquals(Tip.TYPE_FOOTBALL, today.sportType);
        assertEquals("England: Premier League", today.newLeague);
        // Each side of the score is shown with its half-time part in brackets, after two spaces.
        assertEquals("0  (0)", today.getScoreUpper());
        assertEquals("1  (0)", today.getScoreLower());
        assertTrue(today.trust >= 1 && today.trust <= 5);
        // star holds the same trust value as text.
        assertEquals(today.trust + "", today.star);
        // games_2 holds the games of two days ago, the cup game among them
        assertTrue(lists[2].stream().anyMatch(t -> "Romania: Cupa Romaniei".equals(t.newLeague)));
        assertEquals(1, GlobalSingleton.video_ads_enabled);
        assertEquals(5, GlobalSingleton.ads_interstitial_delta_2);
        assertEquals(new HashSet<>(Arrays.asList(1, 3, 12)), GlobalSingleton.smartBannersMap.keySet());
    }

    @Test
    public void downloadGamesRetriesOnceWhenNoAnswerWithinFiveSeconds() throws Exception {
        // Stopping the backend frees port 443 for the silent server.
        backend.stop();
        SilentServer silent = new SilentServer(443);
        try {
            downloadGames();
            // Waits until the first request has connected and is hanging.
            waitFor(() -> !silent.held.isEmpty());
            // Stop listening and restart the backend on the same port: the retry then reaches the
            // real backend while the first request still hangs on a held socket.
            silent.stopListening();
            backend = Backend.start();
            // Five seconds without an answer trigger the late callback and the retry.
            passSeconds(5);
            waitFor(() -> !downloads.isEmpty());
        } finally {
            // Closing the held socket makes the first request fail; the asserts below check that
            // this failure adds neither an error nor a second download.
            silent.close();
        }
        passSeconds(6);
        assertEquals(1, delayed[0]);
        assertEquals(1, downloads.size());
        assertEquals(0, errors[0]);
    }

    @Test
    public void downloadGamesErrorRetriesOnceThenCallsTheErrorCallback() {
        // With no backend, the first attempt and its retry both fail.
        backend.stop();
        downloadGames();
        waitFor(() -> errors[0] > 0);
        passSeconds(6);
        // The failed first attempt counts as late once, and only the failed retry reaches the
        // error callback.
        assertEquals(1, delayed[0]);
        assertEquals(1, errors[0]);
        assertTrue(downloads.isEmpty());
    }

    /**
     * Runs one download to the end and asserts it answers exactly once, even after six more
     * seconds.
     */
    private static List<IgnitionDownloadManager.Response> fromPaths(String... paths) {
        List<IgnitionDownloadManager.Response> got = new ArrayList<>();
        new IgnitionDownloadManager().downloadFromPaths(paths, RuntimeEnvironment.getApplication(), got::add);
        waitFor(() -> !got.isEmpty());
        passSeconds(6);
        assertEquals(1, got.size());
        return got;
    }

    @Test
    public void downloadFromPathsTakesFirstPathThenSecondThenGivesUp() {
        // tryCount 0 means the first path served the body.
        IgnitionDownloadManager.Response first = fromPaths(PAGES + "pp.html", PAGES + "tc.html").get(0);
        assertEquals(0, first.tryCount);
        assertTrue(first.body.contains("Privacy Policy"));
        assertNull(first.err);

        IgnitionDownloadManager.Response second = fromPaths(PAGES + "none.html", PAGES + "tc.html").get(0);
        assertEquals(1, second.tryCount);
        assertTrue(second.body.contains("Terms and Conditions"));

        // Both paths missing: tryCount ends at 1, body is null and err holds the message shown to
        // the user.
        IgnitionDownloadManager.Response none = fromPaths(PAGES + "none.html", PAGES + "none2.html").get(0);
        assertEquals(1, none.tryCount);
        assertNull(none.body);
        assertEquals("Please try again later!", none.err);
    }

    @Test
    public void downloadFromPathsTakesSecondPathOnceWhenFirstIsLate() throws Exception {
        // Port 0 picks any free port, read back below through getLocalPort for the first URL.
        SilentServer silent = new SilentServer(0);
        List<IgnitionDownloadManager.Response> got = new ArrayList<>();
        try {
            new IgnitionDownloadManager().downloadFromPaths(new String[]{
                    "https://portal.example:" + silent.server.getLocalPort() + "/late", PAGES + "tc.html"}, ctx, got::add);
            waitFor(() -> !silent.held.isEmpty());
            // Five seconds without an answer on the first path start the second path.
            passSeconds(5);
            waitFor(() -> !got.isEmpty());
        } finally {
            // the late path now fails: that must not fetch the second path again
            silent.close();
        }
        // Gives the failure of the first path, caused by the close, time to reach the manager.
        passSeconds(1);
        assertEquals(1, got.size());
        assertEquals(1, got.get(0).tryCount);
        assertTrue(got.get(0).body.contains("Terms and Conditions"));
    }

    private static Tip tip(String league, String odd, String score, String star) {
        Tip t = new Tip("A - B", "01-06-2024 18:00", league, "1", odd, score, star, "", false);
        // fillData derives sportType, newLeague, trust and star from the raw constructor fields,
        // so the tests read them only after this call.
        t.fillData();
        return t;
    }

    @Test
    public void tipModelRules() {
        // sport type from the league's name, and the league name without it
        String[][] leagues = {{"Football - England: Premier League", "1", "England: Premier League"},
                {"Fotbal - Liga 1", "1", "Liga 1"}, {"Tennis - ATP Rome", "2", "ATP Rome"},
                {"Basketball - NBA", "3", "NBA"}, {"Handball - EHF", "5", "EHF"}, {"Snooker - UK", "8", "UK"},
                {"Cricket - IPL", "0", ""}};
        // Each row holds the league string, the expected sport type and the league name left once
        // the sport prefix is removed; "Fotbal" also maps to football, and an unlisted sport gives
        // 0 and an empty name.
        for (String[] l : leagues) {
            Tip t = tip(l[0], "1.50", "?", null);
            assertEquals(l[0], Integer.parseInt(l[1]), t.sportType);
            assertEquals(l[0], l[2], t.newLeague);
        }
        // A null league gives TYPE_UNKNOWN.
        assertEquals(Tip.TYPE_UNKNOWN, tip(null, "1.5", "?", null).getSportType());

        // score: upper and lower, with the half-time part in brackets
        Tip ht = tip("Football - X", "1.5", "2-1 (1-0)", null);
        // "2-1 (1-0)" splits per side: the upper score is 2 with 1 at half time, the lower is 1
        // with 0.
        assertEquals("2  (1)", ht.getScoreUpper());
        assertEquals("1  (0)", ht.getScoreLower());
        Tip ft = tip("Football - X", "1.5", "3-0", null);
        assertEquals("3", ft.getScoreUpper());
        assertEquals("0", ft.getScoreLower());
        Tip open = tip("Football - X", "1.5", "?", null);
        assertEquals("?", open.getScoreUpper());
        assertEquals("?", open.getScoreLower());

        // trust stars from the odd; without a number the star given stays
        String[][] stars = {{"1.20", "5"}, {"1.25", "4"}, {"1.34", "4"}, {"1.40", "3"}, {"1.59", "2"}, {"1.60", "1"}, {"3.10", "1"}};
        // Odd to trust: 1.20 gives 5, 1.25 to 1.34 give 4, 1.40 gives 3, 1.59 gives 2, and 1.60 or
        // more gives 1; the given star "9" is replaced each time.
        for (String[] s : stars) {
            Tip t = tip("Football - X", s[0], "?", "9");
            assertEquals(s[0], Float.parseFloat(s[0]), t.getOdd(), 0.0001);
            assertEquals(s[0], Integer.parseInt(s[1]), t.trust);
            assertEquals(s[0], s[1], t.star);
        }
        // An odd that is not a number reads as 0 and leaves trust at the given star, 3.
        Tip noOdd = tip("Football - X", "n/a", "?", "3");
        assertEquals(0, noOdd.getOdd(), 0);
        assertEquals(3, noOdd.trust);
    }

    @Test
    public void foldedLeaguesKickOffZoneDefaultNomenclatorAndImageWidth() {
        // expanding a league not folded, or one folded twice, keeps the other folded leagues only
        UserSettings settings = new UserSettings();
        // Trace: expanding 7 before any fold does nothing, 7 and 8 are folded, 7 is folded again,
        // and one expand removes 7 entirely.
        settings.expandLeague(7);
        settings.collapseLeague(7);
        settings.collapseLeague(8);
        settings.collapseLeague(7);
        settings.expandLeague(7);
        assertEquals("[8]", Arrays.toString(settings.collapsed_leagues));

        // a summer kick-off in Bucharest (UTC+3) on a device in Tokyo (UTC+9, no summer time)
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            RemoteGame game = new RemoteGame();
            game.match_date = "2024-07-15";
            game.match_time = "18:00";
            // 18:00 at UTC+3 is 15:00 UTC, which is 00:00 on the next day at UTC+9, so fillData
            // rewrites both the date and the time.
            game.fillData();
            assertEquals("2024-07-16 00:00", game.match_date + " " + game.match_time);
        } finally {
            // Restores the default zone so later tests are unaffected.
            TimeZone.setDefault(zone);
        }

        // nothing saved yet: the built-in nomenclator answers a code it lacks with the code
        NomContainer nom = NomenclatorHandler.loadNomenclatoare(ctx);
        assertEquals("ODD_1", nom.getShortLabelByCode("ODD_1"));
        assertEquals("ODD_1", nom.getShortLabelByProviderCode("ODD_1"));
        // A bet-gen code the short label does know gives its label, here X.
        assertEquals("X", nom.getBetGenShortLabelByCode("ODD_X"));
        assertEquals("HT/FT_X/X", nom.getBetGenLongLabelByCode("HT/FT_X/X"));
        // Every row of the game screen's odds format holds at least one entry.
        for (NomGameContainer[] row : nom.odds_format_game_screen)
            assertTrue(row.length > 0);

        // a 2:1 picture at a height of 50 is 100 wide
        ResizableImageViewH image = new ResizableImageViewH(ctx, null);
        image.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        // The width is free and the height is exactly 50, so the width follows the bitmap's ratio:
        // 50 × 200 / 100 = 100.
        image.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        assertEquals(100, image.getMeasuredWidth());
    }

    @Test
    public void lastTipAndExpiryText() {
        DayTipContainer day = new DayTipContainer();
        // An empty container has no last tip.
        assertNull(day.getLastTip());
        Tip a = tip("Football - X", "1.5", "?", null), b = tip("Football - Y", "1.5", "?", null);
        day.setTips(new ArrayList<>(Arrays.asList(a, b)));
        // The last tip is the final one in the list passed to setTips.
        assertEquals(b, day.getLastTip());

        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        // Times are in seconds, as last_purchase_time and expire_delta use them.
        long now = System.currentTimeMillis() / 1000;
        User user = new User();
        user.last_purchase_time = now;
        user.expire_delta = 86400;
        // With no credits the text stays empty, even though a purchase time is set.
        assertEquals("", user.getExpirationDateString());
        user.credits = 3;
        // A purchase made now plus one day lies in the future, so the text reads "valid until".
        assertEquals("valid until " + f.format(new Date((now + 86400) * 1000)), user.getExpirationDateString());
        // A purchase two days ago plus one day ended yesterday, so the text reads "expired at".
        user.last_purchase_time = now - 2 * 86400;
        assertEquals("expired at " + f.format(new Date((now - 86400) * 1000)), user.getExpirationDateString());
    }
}

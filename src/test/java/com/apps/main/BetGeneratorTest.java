/*
 * Tests the bet generator end to end against the backend that AppTestBase starts. It opens the
 * generator from the games screen, narrows dates, leagues, predictions and odds through choice
 * lists and the range bar, generates a ticket and saves it to the saved tickets list. The small
 * static helpers act on the fragment on top of the container, and openGenerator, choose, generate
 * and back each wait for the expected fragment so the next step acts on the right screen. Other
 * tests cover which conditions skip the rewarded-video popup, server errors on each request, and
 * how saved tickets are listed, marked and deleted.
 */
package com.apps.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.ui.*;
import com.apps.main.ui.account.purchasing.BuyOptionsFragment;
import com.apps.main.ui.select.SelectCheckFragment;
import com.appyvet.materialrangebar.RangeBar;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.*;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bet generator, its results, saved tickets. */
public class BetGeneratorTest extends AppTestBase {

    @After
    public void playServicesBack() {
        // The flag is global, so it is turned back off here in case a test set it and failed
        // before resetting it.
        GoogleApiAvailability.setMissingForTest(false);
    }

    /**
     * Searches only the view of the fragment now on top, so the id must belong to the current
     * screen; otherwise this throws.
     */
    static View find(MainActivity a, int id) { return top(a).getView().findViewById(id); }
    static void tap(MainActivity a, int id) { find(a, id).performClick(); }
    static String text(MainActivity a, int id) { return ((TextView) find(a, id)).getText().toString(); }
    static String text(View row, int id) { return ((TextView) row.findViewById(id)).getText().toString(); }
    /**
     * ISO form, yyyy-MM-dd, which is how the date rows of the choice list begin, so choose can
     * match them by prefix.
     */
    static String iso(int plus) { return LocalDate.now().plusDays(plus).toString(); }
    static String date(int plus, String pattern) { return LocalDate.now().plusDays(plus).format(DateTimeFormatter.ofPattern(pattern)); }

    static int mark(View row, int id) {
        Drawable d = ((ImageView) row.findViewById(id)).getDrawable();
        // 0 when there is no drawable or a bitmap drawable without a bitmap; otherwise the
        // resource id the drawable was created from, so it can be compared with R.drawable values.
        return d == null || d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap() == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** The screen's list, laid out tall so that all its rows are children. */
    static ListView list(MainActivity a) {
        ListView list = (ListView) find(a, R.id.list);
        // Measured and laid out at 1080 by 6000 pixels so the ListView creates a child view for
        // every row; at a normal height it would only hold the rows that fit.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list;
    }

    static String product(ListView list) {
        float tot = 1;
        for (int i = 0; i < list.getChildCount(); i++)
            tot *= Float.parseFloat(text(list.getChildAt(i), R.id.percent_2));
        // The float goes through its shortest string before widening, so rows of 1.50, 1.20 and
        // 2.00 give 3.6f, formatted from "3.6" as 3.60, not from the float's wider binary value.
        return String.format(Locale.US, "%.2f", Double.parseDouble("" + tot));
    }

    /** Banner 12's picture at the foot of the screen. */
    static void assertFooterBanner(MainActivity a) {
        ViewGroup footer = (ViewGroup) find(a, R.id.footer_banner);
        // Exactly one child, and it must be an image view.
        assertEquals(1, footer.getChildCount());
        assertTrue(footer.getChildAt(0) instanceof ImageView);
    }

    static MainActivity openGenerator() {
        MainActivity a = startWithConsent();
        tap(a, R.id.btn_betgen);
        // A predictions label ending in "(0)" means the filter lists have not arrived yet, so the
        // wait holds until they are filled.
        waitFor(() -> top(a) instanceof BetGeneratorFragment && !text(a, R.id.predictions_txt).endsWith("(0)"));
        return a;
    }

    /** Opens a choice list, taps the rows starting with the labels (after "select all" if asked), then Done. */
    static void choose(MainActivity a, int parent, boolean selectAll, String... labels) {
        tap(a, parent);
        waitFor(() -> top(a) instanceof SelectCheckFragment);
        if (selectAll)
            tap(a, R.id.parent_select_all_inner);
        ListView list = list(a);
        for (String label : labels)
            for (int i = 0; i < list.getChildCount(); i++)
                if (text(list.getChildAt(i), R.id.txt_check).startsWith(label))
                    list.performItemClick(list.getChildAt(i), i, i);
        tap(a, R.id.close);
        // Done must bring the generator back on top before the caller reads its labels.
        waitFor(() -> top(a) instanceof BetGeneratorFragment);
    }

    static ListView generate(MainActivity a) {
        tap(a, R.id.generate);
        waitFor(() -> top(a) instanceof BetGenResultsFragment);
        return list(a);
    }

    static void back(MainActivity a) {
        a.onBackPressed();
        // From the results screen back must land on the generator; the wait fails after 20 s
        // otherwise.
        waitFor(() -> top(a) instanceof BetGeneratorFragment);
    }

    /** True when the results come at once, false when the rewarded-video popup comes instead. */
    static boolean generatesAtOnce(MainActivity a) {
        // The latest dialog is noted before the tap so a popup left from an earlier call is not
        // taken for a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        tap(a, R.id.generate);
        // Read right after the click with no waiting, so a popup only counts if it is shown during
        // the click itself.
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != before && d.isShowing())
            return false;
        waitFor(() -> top(a) instanceof BetGenResultsFragment);
        // Returns to the generator so the next call starts from the same screen.
        back(a);
        return true;
    }

    @Test
    public void generateSaveGoHomeAndFindItInMyTickets() {
        MainActivity a = openGenerator();
        List<String> filters = texts(top(a).getView());
        // Defaults: today, 4 leagues, 18 predictions, 3 games, odds 1.10 to 2.0+, and a total
        // range of 1.10³ = 1.331 → 1.33 up to 2.0³ = 8.00.
        assertTrue(filters.toString(), filters.containsAll(List.of("Today", "All  (4)", "All  (18)", "3", "1.10", "2.0+", "1.33 -  8.00+")));
        ListView results = generate(a);
        assertEquals(3, results.getChildCount());
        String total = text(a, R.id.total_odd);
        // The shown total must be the product of the shown row odds, as computed by product.
        assertEquals(product(results), total);
        assertFooterBanner(a);

        tap(a, R.id.btn_validate);
        waitFor(() -> top(a) instanceof BetGenTicketDetailsFragment);
        assertEquals(total, text(a, R.id.total_odd));
        assertFooterBanner(a);
        tap(a, R.id.home_routing);
        waitFor(() -> top(a) instanceof MainGamesFragment);
        // Home leaves one back stack entry, the games screen, and none of the generator screens
        // opened above it.
        assertEquals(1, a.getSupportFragmentManager().getBackStackEntryCount());

        a.findViewById(R.id.my_tickets).performClick();
        waitFor(() -> top(a) instanceof MyTicketsFragment && list(a).getChildCount() > 0);
        // The saved ticket's row: its number, today's date, its game count, the same total and the
        // delete button, in that order.
        assertEquals(List.of("Ticket 1", iso(0), "Number of games: 3", total, "Delete"), texts(list(a).getChildAt(0)));

        // logged in, the list holds the account's tickets and the guest's (others_ids)
        SharedPrefsHandler.saveRemoteUserCredentials(a, "100001", "tester", "t", "[]");
        a.findViewById(R.id.my_tickets).performClick();
        waitFor(() -> top(a) instanceof MyTicketsFragment && list(a).getChildCount() == 3);
        assertTrue(texts(list(a)).contains(total));
    }

    @Test
    public void generationGateOrderAndDailyCounter() {
        MainActivity a = openGenerator();
        // Same date string the app keeps in d_l_viewed, so writing it makes today's free
        // generation count as used.
        String today = AppUtils.getTodayStringDateFormatTip();
        GlobalSingleton.setStringPersistant(today, "d_l_viewed", a); // today's free one is used
        // Each step below turns the previous condition back and changes one other, so every
        // assertion isolates one reason the popup is or is not skipped.
        GlobalSingleton.video_ads_enabled = 0;
        assertTrue("video ads off", generatesAtOnce(a));
        GlobalSingleton.video_ads_enabled = 1;
        GoogleApiAvailability.setMissingForTest(true); // huawei_ads_enabled 0 from the server
        assertTrue("no Play services", generatesAtOnce(a));
        GoogleApiAvailability.setMissingForTest(false);
        // A logged-in user with product 20 ending in the far future.
        SharedPrefsHandler.saveRemoteUserCredentials(a, "100001", "tester", "t", "[{\"productid\":20,\"time_end\":\"2099-01-01 00:00:00\"}]");
        assertTrue("valid no-ads purchase", generatesAtOnce(a));
        // The same product with an end time in the past must no longer skip the popup.
        SharedPrefsHandler.saveUserTransactions(a, "[{\"productid\":20,\"time_end\":\"2001-01-01 00:00:00\"}]");
        assertFalse("expired purchase", generatesAtOnce(a));
        // Later must close the popup without generating.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_later).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SharedPrefsHandler.clearRemoteCredentials(a);

        // A stored day in the past makes this the day's first generation; it must store today and
        // reset the counter from 5 to 0.
        GlobalSingleton.setStringPersistant("2001-01-01", "d_l_viewed", a);
        GlobalSingleton.setIntPersistant(5, "counter_viewed", a);
        assertTrue("first of the day", generatesAtOnce(a));
        assertEquals(today, GlobalSingleton.getStringPersistant("d_l_viewed", a));
        assertEquals(0, GlobalSingleton.getIntPersistant("counter_viewed", a));
        // With the counter at 2 the generation goes through and lowers it by one, to 1.
        GlobalSingleton.setIntPersistant(2, "counter_viewed", a);
        assertTrue("counter above 0", generatesAtOnce(a));
        assertEquals(1, GlobalSingleton.getIntPersistant("counter_viewed", a));

        // At 0 nothing else lets the generation through, so the popup shows.
        GlobalSingleton.setIntPersistant(0, "counter_viewed", a);
        assertFalse("counter at 0", generatesAtOnce(a));
        // The VIP button leads to the purchase options instead of generating.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_vip).performClick();
        waitFor(() -> top(a) instanceof BuyOptionsFragment);
        settle(); // its prices arrive
        back(a);
        // Back on the generator the counter is still 0, so the popup comes again.
        assertFalse(generatesAtOnce(a));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick(); // the video plays, then the ticket
        waitFor(() -> top(a) instanceof BetGenResultsFragment);
    }

    @Test
    public void totalOddIsTheProductAndATicketKeepsTwoGames() {
        MainActivity a = openGenerator();
        // Today starts chosen, so tapping its row turns it off; tomorrow and the day after are
        // turned on, hence Custom (2).
        choose(a, R.id.parent_date, false, iso(0), iso(1), iso(2));
        assertEquals("Custom (2)", text(a, R.id.dates_txt));
        tap(a, R.id.parent_date); // opens again with the days chosen
        waitFor(() -> top(a) instanceof SelectCheckFragment);
        for (int i = 0; i < 5; i++)
            assertEquals("day " + i, i == 1 || i == 2, mark(list(a).getChildAt(i), R.id.img_check) == R.drawable.checked);
        tap(a, R.id.close);
        waitFor(() -> top(a) instanceof BetGeneratorFragment);
        assertEquals("Custom (2)", text(a, R.id.dates_txt));

        ListView results = generate(a);
        assertEquals(3, results.getChildCount());
        for (int i = 0; i < 3; i++) {
            View row = results.getChildAt(i);
            // Each game must fall on one of the two chosen days, shown in dd.MM form.
            assertTrue(texts(row).toString(), texts(row).contains(date(1, "dd.MM")) || texts(row).contains(date(2, "dd.MM")));
            // img_status holds the undisputed image, and tapping it removes the game from the
            // ticket.
            assertEquals("remove mark", R.drawable.undisputed, mark(row, R.id.img_status));
        }
        assertEquals(product(results), text(a, R.id.total_odd));

        results.getChildAt(0).findViewById(R.id.img_status).performClick();
        // Removing one of three games leaves two, and the total becomes the product of the two
        // odds left.
        assertEquals(2, list(a).getChildCount());
        String total = product(list(a));
        assertEquals(total, text(a, R.id.total_odd));
        list(a).getChildAt(0).findViewById(R.id.img_status).performClick();
        // Below two games the tap only shows this toast; rows and total stay as they were.
        assertEquals("Ticket must have 2 games", ShadowToast.getTextOfLatestToast());
        assertEquals(2, list(a).getChildCount());
        assertEquals(total, text(a, R.id.total_odd));

        tap(a, R.id.btn_validate); // the saved ticket holds the two games left
        waitFor(() -> top(a) instanceof BetGenTicketDetailsFragment);
        // The details screen lists exactly the two games kept.
        assertEquals(2, list(a).getChildCount());
        assertEquals(total, text(a, R.id.total_odd));
    }

    @Test
    public void allSelectedListsPostNoFilterAndCustomOnesFilter() {
        MainActivity a = openGenerator();
        // With video ads off generate always goes straight to the results in this test.
        GlobalSingleton.video_ads_enabled = 0;
        // Today stays chosen by default, so four more days give Custom (5).
        choose(a, R.id.parent_date, false, iso(1), iso(2), iso(3), iso(4));
        choose(a, R.id.parent_leagues, true);
        choose(a, R.id.parent_predictions, true);
        // From 3 games, twenty taps would reach 23, but the count shown stops at 18.
        for (int i = 0; i < 20; i++)
            tap(a, R.id.add_games);
        assertEquals(List.of("Custom (5)", "All  (4)", "All (18)", "18"),
                List.of(text(a, R.id.dates_txt), text(a, R.id.leagues_txt), text(a, R.id.predictions_txt), text(a, R.id.no_games)));
        ListView results = generate(a);
        Set<String> leagues = new HashSet<>(), labels = new HashSet<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            View row = results.getChildAt(i);
            // Only rows with a visible league header are read for the league name.
            if (row.findViewById(R.id.parent_league).getVisibility() == View.VISIBLE)
                leagues.add(text(row, R.id.txt_league));
            labels.add(text(row, R.id.percent_1));
        }
        // With every league and prediction chosen, all 4 leagues and more than one prediction
        // appear among the results.
        assertEquals(leagues.toString(), 4, leagues.size());
        assertTrue(labels.toString(), labels.size() > 1);
        back(a);

        choose(a, R.id.parent_predictions, true, "GG");
        // GG is now the only prediction chosen, shown as Custom (1).
        assertEquals("Custom (1)", text(a, R.id.predictions_txt));
        results = generate(a);
        assertTrue(results.getChildCount() > 0);
        for (int i = 0; i < results.getChildCount(); i++)
            assertEquals("GG", text(results.getChildAt(i), R.id.percent_1));
    }

    @Test
    public void resetPutsTheFiltersBackAndNoGamesShowsTheEmptyView() {
        MainActivity a = openGenerator();
        GlobalSingleton.video_ads_enabled = 0;
        choose(a, R.id.parent_leagues, false, "Liga I");
        // One league chosen reads Custom  (1), with two spaces.
        assertEquals("Custom  (1)", text(a, R.id.leagues_txt));
        ((RangeBar) find(a, R.id.rangebar1)).setRangePinsByValue(120f, 150f);
        // Pins at 120 and 150 read 1.20 and 1.50, and with 3 games the total range is 1.20³ =
        // 1.728 → 1.73 to 1.50³ = 3.375 → 3.38.
        assertEquals(List.of("1.20", "1.50", "1.73 - 3.38"), List.of(text(a, R.id.txt_min), text(a, R.id.txt_max), text(a, R.id.odds)));
        generate(a); // no Romanian game today
        // With no games the blank view shows while the list and the save button are invisible, not
        // gone.
        assertEquals(View.VISIBLE, find(a, R.id.blank).getVisibility());
        assertEquals(View.INVISIBLE, find(a, R.id.list).getVisibility());
        assertEquals(View.INVISIBLE, find(a, R.id.btn_validate).getVisibility());
        back(a);

        tap(a, R.id.btn_reset);
        // Reset must give back every default the generator opened with.
        assertEquals(List.of("Today", "All  (4)", "All  (18)", "3", "1.10", "2.0+"), List.of(text(a, R.id.dates_txt),
                text(a, R.id.leagues_txt), text(a, R.id.predictions_txt), text(a, R.id.no_games), text(a, R.id.txt_min), text(a, R.id.txt_max)));
        assertEquals(3, generate(a).getChildCount());
    }

    /** A server error on the request a tap sends: the loading goes and the user is told. */
    void failsAndTells(MainActivity a, String fn, int button) {
        // The backend fails this function until the list is cleared at the end of this method, so
        // the tap after it succeeds.
        backend.failing.add(fn);
        // Clears the last toast so the wait below only sees one raised by this tap.
        ShadowToast.reset();
        tap(a, button);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Service temporary unavailable. Please try again Later.", ShadowToast.getTextOfLatestToast());
        // The loading indicator must be gone, not merely invisible.
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        backend.failing.clear();
    }

    @Test
    public void serverErrorsHideTheLoadingTellTheUserAndATapTriesAgain() {
        MainActivity a = startWithConsent();
        GlobalSingleton.video_ads_enabled = 0;
        failsAndTells(a, "paramLeagues", R.id.btn_betgen);
        // With the leagues request failed, the generator opens with All  (0) leagues while the
        // predictions still show 18.
        assertEquals(List.of("All  (0)", "All  (18)"), List.of(text(a, R.id.leagues_txt), text(a, R.id.predictions_txt)));
        tap(a, R.id.parent_leagues); // no leagues yet: downloads them again
        // The league label reaching All  (4) shows the second download answered.
        waitFor(() -> text(a, R.id.leagues_txt).equals("All  (4)"));
        failsAndTells(a, "generateTicketMatches", R.id.generate);
        // A failed generate keeps the user on the generator screen.
        assertTrue(top(a) instanceof BetGeneratorFragment);
        tap(a, R.id.generate); // left before the answer: the loading ends all the same
        a.onBackPressed();
        settle();
        // Checked only after settle, once the late answer has had time to arrive.
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        tap(a, R.id.btn_betgen);
        // Same wait as openGenerator: the filter lists must be filled again.
        waitFor(() -> top(a) instanceof BetGeneratorFragment && !text(a, R.id.predictions_txt).endsWith("(0)"));
        generate(a);
        failsAndTells(a, "saveTicket", R.id.btn_validate);
        // A failed save leaves the results screen, so the next tap can save again.
        assertTrue(top(a) instanceof BetGenResultsFragment);
        tap(a, R.id.btn_validate);
        waitFor(() -> top(a) instanceof BetGenTicketDetailsFragment);
    }

    boolean backendHas(String hash) {
        // Looks at every ticket the backend holds; a ticket without a hash field would make this
        // throw.
        return backend.tickets().stream().anyMatch(t -> t.get("hash").getAsString().equals(hash));
    }

    /**
     * Every single quote becomes a double quote, so values written this way cannot hold
     * apostrophes.
     */
    static JsonObject json(String s) { return JsonParser.parseString(s.replace('\'', '"')).getAsJsonObject(); }

    @Test
    public void myTicketsShowsTheLast31DaysAndDeleteAsksUntilToldNotTo() {
        MainActivity a = startWithConsent();
        // Every ticket below is filed under the current user's id.
        String u = "'user_id':'" + SharedPrefsHandler.getSavedUserId(a) + "','games':";
        // Games 9001 and 9002 are added so tickets h2 and h1 can refer to them.
        backend.games().add(json("{'id':9001,'d':-32,'t':'12:00','h':11,'a':13,'s':'1-0','ht':'0-0'}"));
        backend.games().add(json("{'id':9002,'d':-30,'t':'12:00','h':12,'a':14,'s':'0-2','ht':'0-1'}"));
        List<JsonObject> tickets = backend.tickets(); // newest first; h2 starts 32 days ago (its earliest game is not its first or last)
        // Each ticket goes in at index 0, so after the three inserts the order is h1, h2, h3.
        tickets.add(0, json("{'hash':'h3'," + u + "[{'match_id':'1006','prediction':'odd_1x'},{'match_id':'1017','prediction':'o/u_over_+2.5'}]}"));
        tickets.add(0, json("{'hash':'h2'," + u + "[{'match_id':'1042','prediction':'bts_yes'},{'match_id':'9001','prediction':'odd_1'},"
                + "{'match_id':'1006','prediction':'odd_1'}]}"));
        tickets.add(0, json("{'hash':'h1'," + u + "[{'match_id':'1033','prediction':'odd_1'},{'match_id':'1099','prediction':'wi_1'},"
                + "{'match_id':'1005','prediction':'odd_x'},{'match_id':'9002','prediction':'odd_2'}]}"));

        a.findViewById(R.id.my_tickets).performClick();
        waitFor(() -> top(a) instanceof MyTicketsFragment && list(a).getChildCount() > 0);
        ListView list = list(a);
        // h2 is left out, so two rows stay: h1 on top as Ticket 2 and h3 under it as Ticket 1.
        assertEquals(2, list.getChildCount());
        assertEquals("Ticket 2", texts(list.getChildAt(0)).get(0));
        assertEquals("Number of games: 4", texts(list.getChildAt(0)).get(2));
        assertEquals("Ticket 1", texts(list.getChildAt(1)).get(0));
        // The two rows draw their total in different colours.
        assertEquals(Color.WHITE, ((TextView) list.getChildAt(0).findViewById(R.id.total_odd)).getCurrentTextColor());
        assertEquals(Color.parseColor("#ffe21f"), ((TextView) list.getChildAt(1).findViewById(R.id.total_odd)).getCurrentTextColor());

        list.performItemClick(list.getChildAt(0), 0, 0); // its games in time order: won, lost, push, open
        waitFor(() -> top(a) instanceof BetGenTicketDetailsFragment);
        // Expected status images for the four games, in the order the details list shows them.
        int[] marks = {R.drawable.won, R.drawable.lost, R.drawable.arrows_blue, R.drawable.undisputed};
        for (int i = 0; i < 4; i++)
            assertEquals("game " + i, marks[i], mark(list(a).getChildAt(i), R.id.img_status));
        a.onBackPressed();
        waitFor(() -> top(a) instanceof MyTicketsFragment);

        list(a).getChildAt(1).findViewById(R.id.btn_delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // Ticking check_again before confirming removes the row at once and stops the question for
        // later deletes.
        ask.findViewById(R.id.check_again).performClick();
        ask.findViewById(R.id.btn_submit).performClick();
        assertEquals(1, list(a).getChildCount());
        // The deletion reaches the backend later, so the test waits for h3 to leave it.
        waitFor(() -> !backendHas("h3"));
        list(a).getChildAt(0).findViewById(R.id.btn_delete).performClick();
        // The latest dialog is still the first one, so no new question was created.
        assertSame("not asked again", ask, ShadowDialog.getLatestDialog());
        assertEquals(0, list(a).getChildCount());
        waitFor(() -> !backendHas("h1"));
    }
}

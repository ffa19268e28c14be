/*
 * Robolectric tests of MainGamesFragment's games list cover picking a day in the calendar dialog,
 * searching, folding leagues, sorting by time with league headings and a go-up button, and opening
 * a game. Two adapters are also built directly to check the odds cells: GamesAdapter for the flat
 * list and GamesExpandableAdapter for the folding one. The helpers always read through top(a)'s
 * view, so after an action replaces the top fragment they see the new one. Settings change in one
 * of two ways. The settings screen can be used through setting. Or a UserSettings can be saved
 * directly and then followed by a restart or an AppSettingsChangeEvent, so the list is rebuilt
 * with it.
 */
package com.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.backup.UserSettings;
import com.apps.main.storage.RemoteGame;
import com.apps.main.storage.ShortLeague;
import com.apps.main.storage.events.AppSettingsChangeEvent;
import com.apps.main.ui.GameDetailsFragment;
import com.apps.main.ui.GamesAdapter;
import com.apps.main.ui.GamesExpandableAdapter;
import com.apps.main.ui.MainGamesFragment;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The games list (day, search, folding, sort by time, prediction view, details, go-up). */
@Config(qualifiers = "w360dp-h2000dp")
public class GamesListTest extends AppTestBase {

    private static String day(long offset) {
        // Today plus offset days, each of 86400000 ms, as year-month-day in the default zone;
        // offset 1, for example, gives tomorrow. It serves both as the expected date label and,
        // once split, as the picker's fields.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    private static View view(MainActivity a, int id) {
        return top(a).getView().findViewById(id);
    }

    private static List<String> rows(MainActivity a) {
        // ListView children are only the rows laid out on screen, so the tall screen in @Config is
        // what lets every row be read.
        return texts(view(a, R.id.list));
    }

    private static void search(MainActivity a, String text) {
        ((EditText) view(a, R.id.search_edt)).setText(text);
        settle();
    }

    /**
     * DatePicker months are zero-based, hence the minus one. The dialog is returned unconfirmed,
     * so the caller decides which button to press.
     */
    private static DatePickerDialog pickDay(MainActivity a, long offset) {
        view(a, R.id.calendar).performClick();
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        String[] p = day(offset).split("-");
        dp.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
        return dp;
    }

    private static void tapGroup(MainActivity a, String league) {
        ExpandableListView list = (ExpandableListView) view(a, R.id.list);
        // The child index is used as the list position, which holds while the list is scrolled to
        // its top.
        int i = list.indexOfChild(rowWith(list, league));
        list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
        settle();
    }

    /**
     * A fresh activity reads the stored settings again, which the folding and favourite tests
     * depend on.
     */
    private static MainActivity restart() {
        MainActivity b = launch();
        waitFor(() -> top(b) instanceof MainGamesFragment);
        settle();
        return b;
    }

    /** Bottom bar's settings: tap a choice, back to the games. */
    private static void setting(MainActivity a, int choice) {
        // btn_3 opens the settings screen and btn_1 returns to the games.
        view(a, R.id.btn_3).performClick();
        settle();
        view(a, choice).performClick();
        view(a, R.id.btn_1).performClick();
        settle();
    }

    @Test
    public void pickDayAndOpenGame() {
        MainActivity a = startWithConsent();
        MainGamesFragment today = (MainGamesFragment) top(a);
        assertEquals(day(0), ((TextView) view(a, R.id.date)).getText().toString());

        DatePickerDialog dp = pickDay(a, 0);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // The picker is limited to three days before and after today.
        assertEquals(day(-3), f.format(new Date(dp.getDatePicker().getMinDate())));
        assertEquals(day(3), f.format(new Date(dp.getDatePicker().getMaxDate())));
        dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Confirming the day already shown keeps the same fragment instance on top.
        assertSame("the same day loads nothing", today, top(a));

        pickDay(a, 1).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Another day replaces the top with a new MainGamesFragment, so the wait is for an
        // instance other than today's.
        waitFor(() -> top(a) instanceof MainGamesFragment && top(a) != today);
        settle();
        assertEquals(day(1), ((TextView) view(a, R.id.date)).getText().toString());
        assertTrue(rows(a).containsAll(Arrays.asList("Romania: Liga I", "Olimpia Dealu", "Progresul Vest")));
        assertFalse(rows(a).contains("Northbridge Rovers"));

        View row = rowWith((ViewGroup) view(a, R.id.list), "Olimpia Dealu");
        // Kick-off time as hour:minute from the row's two cells, compared later with the details
        // header.
        String time = ((TextView) row.findViewById(R.id.hour)).getText() + ":" + ((TextView) row.findViewById(R.id.minute)).getText();
        row.performClick();
        waitFor(() -> top(a) instanceof GameDetailsFragment && ((TextView) view(a, R.id.league)).length() > 0);
        assertEquals("1033", ((GameDetailsFragment) top(a)).match_id);
        // the header shows the row's kick-off time
        assertEquals("Romania: Liga I | " + time, ((TextView) view(a, R.id.league)).getText().toString());
    }

    @Test
    public void searchKeepsMatchingLeaguesOrTeams() {
        MainActivity a = startWithConsent();
        view(a, R.id.search).performClick();
        assertEquals(View.VISIBLE, view(a, R.id.search_parent).getVisibility());

        // Matching ignores case: SCO finds Scotland and brings in its whole league.
        search(a, "SCO");   // a country (or league name): the whole league
        List<String> rows = rows(a);
        assertTrue(rows.containsAll(Arrays.asList("Scotland: Premiership", "Loch Arden", "Port Elgin")));
        assertFalse(rows.contains("England: Premier League") || rows.contains("Spain: La Liga"));

        // A team match keeps its league heading but only the matching game.
        search(a, "ro");    // a team: its league, with that game only
        rows = rows(a);
        assertTrue(rows.containsAll(Arrays.asList("England: Premier League", "Northbridge Rovers")));
        assertFalse(rows.contains("Kingsport City") || rows.contains("Spain: La Liga") || rows.contains("Loch Arden"));

        // A single letter is below the two-letter minimum, so the full list returns.
        search(a, "r");     // under two letters: everything again
        assertTrue(rows(a).containsAll(Arrays.asList("Kingsport City", "Spain: La Liga", "Loch Arden")));
        view(a, R.id.search).performClick();
        assertEquals(View.GONE, view(a, R.id.search_parent).getVisibility());
    }

    @Test
    public void foldedLeagueStaysFoldedAfterRestart() {
        MainActivity a = startWithConsent();
        tapGroup(a, "England: Premier League");
        assertFalse(rows(a).contains("Northbridge Rovers"));
        // Folding a league stores its id, 152, in collapsed_leagues, and unfolding empties that
        // array again.
        assertEquals("[152]", Arrays.toString(SharedPrefsHandler.getUserSettings(a).collapsed_leagues));

        MainActivity b = restart();
        assertTrue(rows(b).containsAll(Arrays.asList("England: Premier League", "Loch Arden")));
        assertFalse(rows(b).contains("Northbridge Rovers"));
        tapGroup(b, "England: Premier League");
        assertTrue(rows(b).contains("Northbridge Rovers"));
        assertEquals(0, SharedPrefsHandler.getUserSettings(b).collapsed_leagues.length);
    }

    /**
     * A null heading means that row must have its league cell hidden; otherwise the cell is
     * visible and the row's first text is the heading.
     */
    private static void assertHeadings(ListView list, String... headings) {
        for (int i = 0; i < headings.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(headings[i] != null, row.findViewById(R.id.cell_league).getVisibility() == View.VISIBLE);
            if (headings[i] != null)
                assertEquals(headings[i], texts(row).get(0));
        }
    }

    @Test
    public void byTimeListHasLeagueHeadingsAndGoUp() {
        MainActivity a = startWithConsent();
        setting(a, R.id.txt_sort_2);
        // Sorting by time hides the folding list and uses list_all instead.
        assertEquals(View.GONE, view(a, R.id.list).getVisibility());
        // favourites first, each part by time; a heading where the league changes
        assertHeadings((ListView) view(a, R.id.list_all),
                "England: Premier League", null, "Spain: La Liga", null, "Scotland: Premiership", null);
        UserSettings settings = SharedPrefsHandler.getUserSettings(a);
        // With 150 saved as the only favourite and the app restarted, the favourite part moves
        // first. Headings now repeat where the league changes across the two parts.
        settings.favorite_leagues = new long[]{150};
        SharedPrefsHandler.saveUserSettings(settings.toJSON(), a);
        MainActivity b = restart();
        ListView list = (ListView) view(b, R.id.list_all);
        assertHeadings(list, "England: Premier League", "Scotland: Premiership", "England: Premier League",
                "Spain: La Liga", "Scotland: Premiership", "Spain: La Liga");

        // a row that showed a hidden (searched-out) game keeps its heading when reused
        MainGamesFragment f = (MainGamesFragment) top(b);
        GamesAdapter adapter = new GamesAdapter(b, 0, f.all_games);
        // The first row is built while its game is hidden and then reused for the same game shown
        // again. The heading must come back, so getView has to reset visibility on a reused row.
        f.all_games.get(0).hidden = true;
        View row = adapter.getView(0, null, list);
        f.all_games.get(0).hidden = false;
        assertEquals(View.VISIBLE, adapter.getView(0, row, list).findViewById(R.id.league_header).getVisibility());

        // the go-up button after 15 rows
        for (int i = 0; i < 20; i++)
            f.all_games.addAll(new ArrayList<>(f.all_games.subList(0, 6)));
        // The event makes the fragment redraw with the enlarged list.
        EventBus.getDefault().post(new AppSettingsChangeEvent());
        settle();
        View goUp = view(b, R.id.go_up);
        assertEquals(View.GONE, goUp.getVisibility());
        list.setSelection(80);
        settle();
        assertEquals(View.VISIBLE, goUp.getVisibility());
        goUp.performClick();
        // The scroll back to the top is waited for, after which the button hides again.
        waitFor(() -> list.getFirstVisiblePosition() == 0 && goUp.getVisibility() == View.GONE);

        setting(b, R.id.txt_sort_1);   // by league again: the folding list
        assertEquals(View.VISIBLE, view(b, R.id.list).getVisibility());
        assertEquals(View.GONE, view(b, R.id.list_all).getVisibility());
    }

    /**
     * Gson parses leniently, so unquoted names and single quotes are accepted. Keys holding a
     * slash or plus are quoted. The chance 68.9 is shown as 68%, cut rather than rounded.
     */
    private static final String GAME = "{league_id: 7, league_name: L, country_name: C, match_status: finished, "
            + "match_hometeam_score: '1', match_awayteam_score: '0', match_hometeam_name: H, match_awayteam_name: A, "
            + "team_home_badge: '', team_away_badge: '', base_prediction: odd_1, odds_cmp: {odd_1: {odd: '1.41', "
            + "prob: '68.9'}, odd_x: {odd: '1.80'}, odd_2: {odd: '1.81'}, odd_1x: {odd: '1.11'}, odd_12: {odd: '1.12'}, "
            + "odd_x2: {odd: '1.13'}, bts_yes: {odd: '1.91'}, bts_no: {odd: '1.92'}, 'o/u_over_+2.5': {odd: '2.01'}, "
            + "'o/u_under_+2.5': {odd: '2.02'}}}";

    /** Column headings (_ when gone), the three odds (_ when gone), the tip and its chance. */
    private static List<String> cells(View head, View row) {
        List<String> out = new ArrayList<>();
        for (int id : new int[]{R.id.txt_1, R.id.txt_2, R.id.txt_3, R.id.percent_1, R.id.percent_2, R.id.percent_3}) {
            View v = head.findViewById(id) != null ? head.findViewById(id) : row.findViewById(id);
            boolean gone = v.getVisibility() == View.GONE || ((View) v.getParent()).getVisibility() == View.GONE;
            out.add(gone ? "_" : ((TextView) v).getText().toString());
        }
        out.add(((TextView) row.findViewById(R.id.base_prediction)).getText() + " " + ((TextView) row.findViewById(R.id.base_percent)).getText());
        return out;
    }

    @Test
    public void predictionViewPicksHeadingsOddsKeysAndColours() {
        MainActivity a = startWithConsent();
        ViewGroup parent = (ViewGroup) view(a, R.id.list_all);
        String[][] expected = {
                {"1", "X", "2", "1.41", "1.80", "1.81", "1 68%"},
                {"1X", "12", "X2", "1.11", "1.12", "1.13", "1 68%"},
                {"_", "GG", "NGG", "_", "1.91", "1.92", "1 68%"},
                {"_", "+2.5", "-2.5", "_", "2.01", "2.02", "1 68%"}};
        // Prediction options 1 to 4 are 1X2, double chance, GG/NGG and over/under, matching
        // expected rows 0 to 3. The two-column options hide the first heading and odd.
        for (int option = 1; option <= 4; option++) {
            UserSettings settings = SharedPrefsHandler.getUserSettings(a);
            settings.prediction_option = option;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), a);
            // A fresh game object is parsed each round so no state carries between adapters.
            RemoteGame game = new Gson().fromJson(GAME, RemoteGame.class);

            View row = new GamesAdapter(a, 0, new ArrayList<>(Arrays.asList(game))).getView(0, null, parent);
            assertEquals("flat, option " + option, Arrays.asList(expected[option - 1]), cells(row, row));

            LinkedHashMap<Long, ArrayList<RemoteGame>> games = new LinkedHashMap<>();
            games.put(7L, new ArrayList<>(Arrays.asList(game)));
            // A one-league folding adapter for league 7; the click handler does nothing here.
            GamesExpandableAdapter exp = new GamesExpandableAdapter(a,
                    new ArrayList<>(Arrays.asList(new ShortLeague(7, "L", "C"))), games, g -> { });
            View child = exp.getChildView(0, 0, true, null, parent);
            assertEquals("folding, option " + option, Arrays.asList(expected[option - 1]),
                    cells(exp.getGroupView(0, true, null, parent), child));

            // The 1X2 odds 1.41, 1.80 and 1.81 test the colour limits: 1.80 is still orange, and
            // 1.81 is red.
            if (option == 1)   // odds up to 1.41 green, up to 1.8 orange, above red
                for (View r : new View[]{row, child})
                    for (int i = 0; i < 3; i++)
                        assertEquals(Color.parseColor(new String[]{"#3ccb15", "#f29708", "#f21126"}[i]),
                                ((ColorDrawable) r.findViewById(new int[]{R.id.bar_1, R.id.bar_2, R.id.bar_3}[i]).getBackground()).getColor());
        }

        // a reused row for a game without the chosen odd (over/under): no odds left from the row's last game
        GamesAdapter flat = new GamesAdapter(a, 0, new ArrayList<>(Arrays.asList(new Gson().fromJson(GAME, RemoteGame.class),
                new Gson().fromJson(GAME.replace("'o/u_under_+2.5'", "x"), RemoteGame.class))));
        // The row drawn for the first game is reused for the second. No odd values from the first
        // game may remain, and the missing pair shows dashes.
        View row = flat.getView(1, flat.getView(0, null, parent), parent);
        assertEquals(Arrays.asList("_", "_", "_", "_", "-", "-", "1 68%"), cells(row, row)); // same league: no heading
    }
}

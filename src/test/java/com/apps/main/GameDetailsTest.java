/*
 * Robolectric tests drive the game details screen of MainActivity and read its views to check the
 * header, the odds, standings, head-to-head and statistics tabs, and the rate cover. A game is
 * opened either by tapping its row in the games list or by adding a GameDetailsFragment with a
 * match id. The helpers all read from the static root, which waitUntilShown sets to the top
 * fragment's view. So each test must open a game, or wait for one, before reading, and must do so
 * again after opening another game. Tests change the backend's games, settings, nomenclator or
 * failing calls before startWithConsent, so the app loads the changed answers. Expected dates are
 * built relative to today.
 */
package com.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.apps.main.ui.GameDetailsFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** A game's details (header, odds, standings, head-to-head, statistics) and the rate cover. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameDetailsTest extends AppTestBase {

    /**
     * View of the details fragment being checked. It is static and shared by every helper, and
     * only waitUntilShown replaces it, so it keeps the last opened game's view until the next
     * open.
     */
    private static View root;

    /**
     * Formats today plus offset days as day.month, the form the head-to-head rows start with.
     * Offset -3, for example, gives the date three days back in the default zone.
     */
    private static String day(int offset) {
        return LocalDate.now().plusDays(offset).format(DateTimeFormatter.ofPattern("dd.MM"));
    }

    /**
     * Casts to TextView, so an id of another view type throws ClassCastException and an id missing
     * from root throws NullPointerException.
     */
    private static String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns the raw visibility constant (VISIBLE, INVISIBLE or GONE) for comparing with the View
     * constants.
     */
    private static int shown(int id) {
        return root.findViewById(id).getVisibility();
    }

    /**
     * Works only when the background is a ColorDrawable; any other drawable throws
     * ClassCastException.
     */
    private static int background(View v) {
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    /** Opens a game's details as the lists do and waits for its answer. */
    private static void open(MainActivity activity, long matchId) {
        GameDetailsFragment f = new GameDetailsFragment();
        // match_id is a String, so the long is turned into text by joining it to an empty string.
        f.match_id = "" + matchId;
        activity.addFragmentWithTag(f, "F_GAME_DETAILS");
        waitUntilShown(activity);
    }

    private static void waitUntilShown(MainActivity activity) {
        // Three conditions must all hold: the details fragment is on top, its view exists, and the
        // league header has text. The non-empty header is taken as the sign that the game's
        // details have been drawn.
        waitFor(() -> top(activity) instanceof GameDetailsFragment && top(activity).getView() != null
                && ((TextView) top(activity).getView().findViewById(R.id.league)).length() > 0);
        // root is read only after settle, so the assertions see the view as it stands after that
        // step.
        settle();
        root = top(activity).getView();
    }

    /**
     * One string per direct child of parent: the child's texts joined with single spaces. A child
     * with no text yields an empty string, which the Show Less check later filters out.
     */
    private static List<String> rows(int parent) {
        ViewGroup p = root.findViewById(parent);
        List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < p.getChildCount(); i++)
            out.add(String.join(" ", texts(p.getChildAt(i))));
        return out;
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string exactly,
     * returning null when there is none. The loop condition also acts as the ViewGroup check, so a
     * leaf view ends the search at once.
     */
    private static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    @Test
    public void tappedGameShowsItsDetailsTabByTab() {
        MainActivity activity = startWithConsent();
        // Finds the team name anywhere in the window, then climbs its parents to the first view
        // with a click listener, which is the row that opens the game.
        View row = find(activity.getWindow().getDecorView(), "Eastcombe United");
        while (!row.hasOnClickListeners()) row = (View) row.getParent();
        row.performClick();
        waitUntilShown(activity);

        // 13:30 on the backend's Bucharest clock, in the device's zone (the tests run in UTC) as in the list
        assertEquals("England: Premier League | 11:30", text(R.id.league));
        assertEquals("Eastcombe United 0 - 1 Northbridge Rovers", text(R.id.team_1) + " " + text(R.id.score_1)
                + " - " + text(R.id.score_2) + " " + text(R.id.team_2));
        assertEquals(View.VISIBLE, shown(R.id.parent_odds));
        // The odds tab shows one row per odds group of the screen's format.
        assertEquals(12, rows(R.id.parent_odds).size());
        assertEquals("1 /  | 2.82    X /  | 3.72    2 /  | 2.34", rows(R.id.parent_odds).get(0).trim());

        activity.findViewById(R.id.btn_standings).performClick();
        // The tabs are exclusive: opening standings hides the odds container.
        assertEquals(View.GONE, shown(R.id.parent_odds));
        assertEquals(View.VISIBLE, shown(R.id.parent_standings));
        // Row 0 is the column heading; each team row joins position, name, games played, goals for
        // : against, and points.
        assertEquals(Arrays.asList("Team GP G P", "1.Northbridge Rovers 24 45 : 17 58", "2.Eastcombe United 24 39 : 25 44",
                "3.Kingsport City 23 28 : 30 30", "4.Ashford Athletic 23 18 : 42 14"), rows(R.id.parent_standings));

        activity.findViewById(R.id.btn_h2h).performClick();
        assertEquals(View.VISIBLE, shown(R.id.parent_h2h));
        assertEquals("#2 Eastcombe United #1", text(R.id.txt_ranking_1) + " " + text(R.id.team_1_h2h) + " " + text(R.id.txt_ranking_2));
        assertEquals(Arrays.asList(day(-17) + " Northbridge Rovers 1 Eastcombe United 0"), rows(R.id.parent_1));
        assertEquals(day(-3) + " Eastcombe United 2 Ashford Athletic 0 W", rows(R.id.parent_2).get(0));

        activity.findViewById(R.id.btn_stats).performClick();
        assertEquals(View.VISIBLE, shown(R.id.parent_stats));
        List<String> stats = rows(R.id.parent_stats);
        assertEquals("24 PLAYED 24", stats.get(0));
        // The last statistics row is the win rate, home 54% and away 75%.
        assertEquals("54% WIN RATE 75%", stats.get(stats.size() - 1));
        LinearLayout bar = ((ViewGroup) root.findViewById(R.id.parent_stats)).getChildAt(stats.size() - 1).findViewById(R.id.parent_percentage);
        // The bar's weight sum is 54 + 75 = 129, and the home part weighs 54, so the bar is split
        // 54 to 75 between the sides.
        assertEquals(129f, bar.getWeightSum(), 0);
        assertEquals(54f, ((LinearLayout.LayoutParams) bar.findViewById(R.id.bar_percentage).getLayoutParams()).weight, 0);

        // the server's rate_covering_games 1: the rate cover until closed
        assertEquals(View.VISIBLE, shown(R.id.rateView));
        root.findViewById(R.id.closeRate).performClick();
        assertEquals(View.GONE, shown(R.id.rateView));
    }

    @Test
    public void formMarksFirstFiveThenTheRestAndStandingColours() throws Exception {
        // two older games of Olimpia Dealu (31): seven last results in all
        List<JsonObject> games = backend.games();
        // Both games are inserted at the front of the backend list. Game 9001 has Olimpia Dealu
        // (31) away losing 1-2 thirty days back. Game 9002 has it at home drawing 0-0 thirty-one
        // days back. With them the away side has seven past results.
        games.add(0, JsonParser.parseString("{\"id\":9001,\"d\":-30,\"t\":\"12:00\",\"h\":32,\"a\":31,\"s\":\"2-1\",\"ht\":\"1-0\"}").getAsJsonObject());
        games.add(0, JsonParser.parseString("{\"id\":9002,\"d\":-31,\"t\":\"12:00\",\"h\":31,\"a\":34,\"s\":\"0-0\",\"ht\":\"0-0\"}").getAsJsonObject());
        MainActivity activity = startWithConsent();
        open(activity, 1035); // Rapid Someș (33) - Olimpia Dealu (31), in 4 days

        // Expected form letters, most recent first: the home side fills four mark slots and the
        // away side five.
        String[] home = {"D", "L", "D", "D"}, away = {"D", "D", "W", "W", "W"};
        int[] homeMarks = {R.id.txt_h2h_1_1, R.id.txt_h2h_1_2, R.id.txt_h2h_1_3, R.id.txt_h2h_1_4};
        int[] awayMarks = {R.id.txt_h2h_2_1, R.id.txt_h2h_2_2, R.id.txt_h2h_2_3, R.id.txt_h2h_2_4, R.id.txt_h2h_2_5};
        for (int i = 0; i < home.length; i++)
            assertEquals("home " + i, home[i], text(homeMarks[i]));
        for (int i = 0; i < away.length; i++)
            assertEquals("away " + i, away[i], text(awayMarks[i]));
        // Each result letter has its own background colour. Slot 1_2 holds an L, slot 2_3 a W, and
        // slot 2_1 a D.
        assertEquals(Color.parseColor("#ab0809"), background(root.findViewById(R.id.txt_h2h_1_2)));
        assertEquals(Color.parseColor("#177f1c"), background(root.findViewById(R.id.txt_h2h_2_3)));
        assertEquals(Color.parseColor("#f29708"), background(root.findViewById(R.id.txt_h2h_2_1)));

        // Earlier meetings of the two teams, newest first.
        assertEquals(Arrays.asList(day(-2) + " Olimpia Dealu 1 Rapid Someș 1", day(-5) + " Olimpia Dealu 3 Rapid Someș 0"),
                rows(R.id.parent_1));
        // The team lists end with that team's result: Rapid Someș lost 3-0 away, so L. The away
        // team's list is parent_3, where index 3 is its fourth most recent game.
        assertEquals(day(-5) + " Olimpia Dealu 3 Rapid Someș 0 L", rows(R.id.parent_2).get(1));
        assertEquals(day(-8) + " Progresul Vest 0 Olimpia Dealu 1 W", rows(R.id.parent_3).get(3));
        assertEquals(View.GONE, shown(R.id.load_1));
        assertEquals(View.GONE, shown(R.id.load_2));

        // five results, then "Show More" adds the other two, "Show Less" hides them again
        TextView more = root.findViewById(R.id.load_3);
        // The away team has seven results; only five rows show until Show More is tapped.
        assertEquals(5, rows(R.id.parent_3).size());
        more.performClick();
        assertEquals("Show Less", more.getText().toString());
        List<String> all = rows(R.id.parent_3);
        // Rows 5 and 6 are the two inserted games, the older one last.
        assertEquals(Arrays.asList(day(-30) + " Unirea Câmpeni 2 Olimpia Dealu 1 L", day(-31) + " Olimpia Dealu 0 Progresul Vest 0 D"),
                all.subList(5, 7));
        more.performClick();
        assertEquals("Show More", more.getText().toString());
        // Show Less may leave the extra rows in place but blank, so only non-empty rows are
        // counted.
        assertEquals(5, rows(R.id.parent_3).stream().filter(r -> !r.isEmpty()).count());

        // standings: first place promotion blue, last relegation red, the two teams of the game bold red
        ViewGroup table = root.findViewById(R.id.parent_standings);
        // Child 0 is the heading row, so team rows run from 1 to n.
        int n = table.getChildCount() - 1;
        for (int i = 1; i <= n; i++) {
            TextView title = table.getChildAt(i).findViewById(R.id.txt_title);
            // The pattern allows a one-digit position, which the fixture table keeps to.
            boolean match = title.getText().toString().matches("\\d\\.(Rapid Someș|Olimpia Dealu)");
            // The game's teams come first, before the colours for first and last place, so a
            // playing team at the top or bottom is still shown with the match colour.
            String color = match ? "#e81d1d" : i == 1 ? "#004781" : i == n ? "#c40002" : "#000000";
            assertEquals(title.getText().toString(), Color.parseColor(color), title.getCurrentTextColor());
            assertEquals(match, title.getTypefaceStyle() == Typeface.BOLD);
        }

        // tapping the rate cover opens the store page, and it stays away after that
        root.findViewById(R.id.rateView).performClick();
        // The tap starts an activity whose data is the app's store page, captured here instead of
        // leaving the app.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.apps.main", store.getDataString());
        // Moves the main looper six seconds ahead so delayed work posted by the tap runs before
        // the cover is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(View.GONE, shown(R.id.rateView));
        // Opening another game checks that the dismissed cover does not come back.
        open(activity, 1033);
        assertEquals(View.GONE, shown(R.id.rateView));
    }

    @Test
    public void scoreWithPenaltiesLiveGameMissingOddAndNoHistory() throws Exception {
        backend.data().getAsJsonObject("settings").addProperty("rate_covering_games", 0);
        // a group whose odd no game has
        JsonArray groups = backend.data().getAsJsonObject("nomenclator").getAsJsonArray("odds_format_game_screen");
        // Adds a group holding a title row and one odd code that no game carries. Its row must
        // then show N/A.
        groups.add(JsonParser.parseString("[{\"type\":\"pink\",\"title\":\"*Correct score\"},"
                + "{\"type\":\"gray\",\"title\":\"1-0 / \",\"code\":\"CS_1_0\"}]"));
        MainActivity activity = startWithConsent();

        open(activity, 1099); // cup game: 1-1, 2-2 after extra time, 4-3 on penalties
        // Only the part before " | " is compared, since the time after it depends on the device's
        // zone.
        assertEquals("Romania: Cupa Romaniei", text(R.id.league).split(" \\| ")[0]);
        // Penalty goals appear in brackets after each score.
        assertEquals("1 (4) - 1 (3)", text(R.id.score_1) + " - " + text(R.id.score_2));
        assertEquals(View.GONE, shown(R.id.rateView));
        List<String> odds = rows(R.id.parent_odds);
        assertEquals(groups.size(), odds.size());
        assertEquals("1-0 /  | N/A", odds.get(odds.size() - 1).trim());
        // an odd that comes back empty is coloured as nothing, not searched for without end
        Thread empty = new Thread(() -> GameDetailsFragment.colorized("", "", Color.BLUE));
        empty.setDaemon(true);
        empty.start();
        empty.join(3000);
        assertTrue("hangs on an empty odd", !empty.isAlive());

        open(activity, 1008); // live, minute 67
        // A game still in play shows dashes instead of a score.
        assertEquals("- - -", text(R.id.score_1) + " - " + text(R.id.score_2));

        open(activity, 1001); // the first game: no finished game before it, so no head-to-head at all
        for (int id : new int[]{R.id.parent_form_1, R.id.parent_form_2, R.id.title_1_h, R.id.title_2_h, R.id.title_3_h,
                R.id.load_1, R.id.load_2, R.id.load_3})
            assertEquals(View.GONE, shown(id));

        open(activity, 1003); // teams that never met, one earlier game each
        // With no earlier meeting, the first head-to-head list is replaced by the No Games label
        // while the team's own results still show.
        assertEquals("No Games", text(R.id.load_1));
        assertEquals(View.GONE, shown(R.id.parent_1));
        assertEquals(View.VISIBLE, shown(R.id.title_2_h));
        assertEquals(Arrays.asList(day(-17) + " Kingsport City 1 Ashford Athletic 0 L"), rows(R.id.parent_2));
    }

    @Test
    public void failedDetailsAnswerEndsTheLoadingAndTells() {
        // Every getGameDetails request now fails.
        backend.failing.add("getGameDetails");
        MainActivity activity = startWithConsent();
        // The game is opened by hand rather than through open, because the header never fills and
        // waitUntilShown would never return.
        GameDetailsFragment f = new GameDetailsFragment();
        f.match_id = "1033";
        activity.addFragmentWithTag(f, "F_GAME_DETAILS");
        waitFor(() -> "Service temporary unavailable. Please try again Later."
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // After the failure the loading view is hidden again.
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
    }
}

/*
 * Robolectric tests cover the leagues list (AppLeaguesFragment), the settings screen
 * (AppSettingsFragment) in both its filter and app-option modes, and InfoFragment. Native graphics
 * let the flag bitmap's pixels be read. Each change is checked where it lands: in the saved
 * UserSettings or persistent strings, in the topic subscriptions, and in the games list after
 * returning or after launching a new activity.
 */
package com.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.backup.UserSettings;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.ui.AppLeaguesFragment;
import com.apps.main.ui.AppSettingsFragment;
import com.apps.main.ui.InfoFragment;
import com.apps.main.ui.MainGamesFragment;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Leagues, settings (filters and app options) and the odds explanations. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h2000dp")
public class LeaguesSettingsTest extends AppTestBase {

    private static View view(MainActivity a, int id) {
        return top(a).getView().findViewById(id);
    }

    private static int shown(View image) {
        // Reads, through the Robolectric shadow, which drawable resource the ImageView's image
        // came from, so it can be compared with R.drawable ids.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static ListView openLeagues(MainActivity a) {
        view(a, R.id.btn_2).performClick();
        // The wait needs the leagues fragment on top and at least one row laid out, since the list
        // fills after its answer arrives.
        waitFor(() -> top(a) instanceof AppLeaguesFragment && ((ListView) view(a, R.id.list)).getChildCount() > 0);
        settle();
        return (ListView) view(a, R.id.list);
    }

    private static void tapStar(ListView list, String league) {
        rowWith(list, league).findViewById(R.id.star).performClick();
        settle();
    }

    /** The league headings of the folding games list, in order. */
    private static List<String> groups(MainActivity a) {
        List<String> out = new ArrayList<>();
        for (String t : texts(view(a, R.id.list)))
            if (t.contains(": ") || t.endsWith("COMPETITIONS"))
                out.add(t);
        return out;
    }

    @Test
    public void leaguesByCountryWithStarsResortTheGames() {
        MainActivity a = startWithConsent();
        View gamesHeader = view(a, R.id.header);
        assertEquals(Arrays.asList("FAVORITE COMPETITIONS", "England: Premier League", "Spain: La Liga",
                "OTHER COMPETITIONS", "Scotland: Premiership"), groups(a));

        ListView list = openLeagues(a);
        // While the leagues tab is open, the games header is hidden but keeps its space.
        assertEquals(View.INVISIBLE, gamesHeader.getVisibility());
        // Five league rows; the first league of each country also shows the country name.
        assertEquals(Arrays.asList("England", "Premier League", "Romania", "Cupa Romaniei", "Liga I", "Scotland",
                "Premiership", "Spain", "La Liga"), texts(list));
        // a separator only between leagues of one country, none under the last row
        List<Integer> separators = new ArrayList<>();
        List<Integer> stars = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            separators.add(list.getChildAt(i).findViewById(R.id.separator_down).getVisibility());
            stars.add(shown(list.getChildAt(i).findViewById(R.id.star)));
        }
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.INVISIBLE), separators);
        assertEquals(Arrays.asList(R.drawable.star_full, R.drawable.star_empty, R.drawable.star_empty,
                R.drawable.star_empty, R.drawable.star_full), stars);

        // the country's flag, cropped to a circle
        ImageView flag = rowWith(list, "Premier League").findViewById(R.id.img_group);
        waitFor(() -> flag.getDrawable() instanceof BitmapDrawable);
        Bitmap bitmap = ((BitmapDrawable) flag.getDrawable()).getBitmap();
        // The unsigned shift leaves the alpha byte. The corner's 0 and the centre's 255 show the
        // flag is cut to a circle.
        assertEquals(0, bitmap.getPixel(0, 0) >>> 24);
        assertEquals(255, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) >>> 24);

        tapStar(list, "Premiership");
        tapStar(list, "Premier League");
        assertEquals(R.drawable.star_full, shown(rowWith(list, "Premiership").findViewById(R.id.star)));
        assertEquals(R.drawable.star_empty, shown(rowWith(list, "Premier League").findViewById(R.id.star)));

        view(a, R.id.btn_1).performClick();
        waitFor(() -> top(a) instanceof MainGamesFragment);
        settle();
        assertEquals(View.VISIBLE, gamesHeader.getVisibility());
        // After the stars change, Premiership joins the favourites and Premier League moves down
        // to the others.
        assertEquals(Arrays.asList("FAVORITE COMPETITIONS", "Scotland: Premiership", "Spain: La Liga",
                "OTHER COMPETITIONS", "England: Premier League"), groups(a));
    }

    @Test
    public void starToggleKeepsServerFavouritesUntilTouched() {
        MainActivity a = startWithConsent();
        ListView list = openLeagues(a);
        int[] expected = {R.drawable.star_empty, R.drawable.star_full, R.drawable.star_empty};
        String[] favourites = {"[]", "[152]", "[]"};
        // Premier League starts as a server favourite with a full star; three taps turn it off, on
        // and off. Each tap marks 152 as touched.
        for (int i = 0; i < 3; i++) {   // a server favourite: off, on, off
            tapStar(list, "Premier League");
            assertEquals(expected[i], shown(rowWith(list, "Premier League").findViewById(R.id.star)));
            UserSettings settings = SharedPrefsHandler.getUserSettings(a);
            assertEquals(favourites[i], Arrays.toString(settings.favorite_leagues));
            assertTrue(settings.isTouched(152));
        }
        tapStar(list, "Liga I");           // a league the server does not mark
        assertEquals(R.drawable.star_full, shown(rowWith(list, "Liga I").findViewById(R.id.star)));
        // Starring a league the server does not mark stores its id, 272.
        assertEquals("[272]", Arrays.toString(SharedPrefsHandler.getUserSettings(a).favorite_leagues));
        tapStar(list, "Liga I");
        assertEquals(R.drawable.star_empty, shown(rowWith(list, "Liga I").findViewById(R.id.star)));

        // on a fresh start the touched server favourite stays off the favourites
        MainActivity b = launch();
        waitFor(() -> top(b) instanceof MainGamesFragment);
        settle();
        assertEquals(Arrays.asList("FAVORITE COMPETITIONS", "Spain: La Liga", "OTHER COMPETITIONS",
                "England: Premier League", "Scotland: Premiership"), groups(b));
    }

    @Test
    public void failedLeaguesAnswerEndsTheLoadingAndTellsThenReopeningLoads() {
        backend.failing.add("paramLeagues");
        MainActivity a = startWithConsent();
        // leagues_remote is cleared before the tab opens, so the tab gets the failing paramLeagues
        // answer.
        GlobalSingleton.leagues_remote = null;
        view(a, R.id.btn_2).performClick();
        waitFor(() -> "Service temporary unavailable. Please try again Later."
                .equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.loading).getVisibility());
        backend.failing.clear();
        view(a, R.id.btn_1).performClick();
        settle();
        // With the failure cleared, reopening shows all nine texts of the full list.
        assertEquals(9, texts(openLeagues(a)).size());
    }

    @Test
    public void bottomBarsAndFilterSettings() {
        MainActivity a = startWithConsent();
        View gamesHeader = view(a, R.id.header);
        view(a, R.id.btn_3).performClick();
        settle();
        assertTrue(top(a) instanceof AppSettingsFragment);
        assertEquals(View.INVISIBLE, gamesHeader.getVisibility());
        assertEquals(View.VISIBLE, view(a, R.id.parent_filters).getVisibility());
        assertEquals(View.GONE, view(a, R.id.parent_settings).getVisibility());
        assertEquals(View.VISIBLE, view(a, R.id.bottom_menu).getVisibility());
        // Both sort and prediction start on option 1.
        assertEquals(R.drawable.checked_1, shown(view(a, R.id.sort_1)));
        assertEquals(R.drawable.checked_1, shown(view(a, R.id.prediction_1)));

        // Tapping the label text selects the option just as the icon does; the choice is saved at
        // once as 2 and 3.
        view(a, R.id.txt_sort_2).performClick();
        view(a, R.id.prediction_3).performClick();
        assertEquals(R.drawable.unchecked_1, shown(view(a, R.id.sort_1)));
        assertEquals(R.drawable.checked_1, shown(view(a, R.id.sort_2)));
        assertEquals(R.drawable.unchecked_1, shown(view(a, R.id.prediction_1)));
        assertEquals(R.drawable.checked_1, shown(view(a, R.id.prediction_3)));
        UserSettings settings = SharedPrefsHandler.getUserSettings(a);
        assertEquals(2, settings.sort_option);
        assertEquals(3, settings.prediction_option);

        view(a, R.id.btn_2).performClick();   // settings -> leagues -> settings
        waitFor(() -> top(a) instanceof AppLeaguesFragment);
        view(a, R.id.btn_3).performClick();
        settle();
        assertTrue(top(a) instanceof AppSettingsFragment);
        // Going back from leagues to settings leaves two back stack entries rather than adding
        // more.
        assertEquals(2, a.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(R.drawable.checked_1, shown(view(a, R.id.sort_2)));
        assertEquals(R.drawable.checked_1, shown(view(a, R.id.prediction_3)));

        view(a, R.id.btn_1).performClick();   // back on the games: redrawn by time with GG / NGG
        settle();
        assertTrue(top(a) instanceof MainGamesFragment);
        assertEquals(View.VISIBLE, gamesHeader.getVisibility());
        assertEquals(View.VISIBLE, view(a, R.id.list_all).getVisibility());
        // Prediction option 3 puts GG and NGG headings into the time-sorted list.
        assertTrue(texts(view(a, R.id.list_all)).containsAll(Arrays.asList("GG", "NGG")));
    }

    @Test
    public void appOptionsNotificationsAndPersonalisedAds() {
        MainActivity a = startWithConsent();
        // Notifications start on, with the tips_ai topic subscribed.
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("tips_ai"));
        a.findViewById(R.id.menu_app_options).performClick();
        settle();
        assertTrue(top(a) instanceof AppSettingsFragment);
        assertEquals(View.GONE, view(a, R.id.parent_filters).getVisibility());
        assertEquals(View.VISIBLE, view(a, R.id.parent_settings).getVisibility());
        // Opened from the menu, the settings screen shows only the app options and hides the
        // bottom menu.
        assertEquals(View.GONE, view(a, R.id.bottom_menu).getVisibility());
        assertEquals(R.drawable.checked_1, shown(view(a, R.id.notif_on)));
        assertEquals(R.drawable.checked_1, shown(view(a, R.id.adds_off)));

        view(a, R.id.txt_notif_off).performClick();
        assertEquals(R.drawable.checked_1, shown(view(a, R.id.notif_off)));
        assertEquals(0, SharedPrefsHandler.getUserSettings(a).notif_status);
        // Turning notifications off saves status 0 and drops the topic subscription.
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("tips_ai"));

        view(a, R.id.txt_adds_on).performClick();
        assertEquals(R.drawable.checked_1, shown(view(a, R.id.adds_on)));
        // The npa value is 0 while personalised ads are on and 1 when they are off; both the label
        // and the icon change it.
        assertEquals("0", GlobalSingleton.getStringPersistant("npa", a));
        view(a, R.id.adds_off).performClick();
        assertEquals(R.drawable.checked_1, shown(view(a, R.id.adds_off)));
        assertEquals("1", GlobalSingleton.getStringPersistant("npa", a));

        // the choice holds on the next start, and turning it on subscribes again
        MainActivity b = launch();
        waitFor(() -> top(b) instanceof MainGamesFragment);
        // The saved off choice is applied on start, so the topic stays unsubscribed.
        assertFalse(FirebaseMessaging.getInstance().getSubscribedTopics().contains("tips_ai"));
        b.findViewById(R.id.menu_app_options).performClick();
        settle();
        assertEquals(R.drawable.checked_1, shown(view(b, R.id.notif_off)));
        view(b, R.id.notif_on).performClick();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("tips_ai"));
    }

    @Test
    public void infoButtonListsOddsExplanationsByGroup() {
        MainActivity a = startWithConsent();
        view(a, R.id.info).performClick();
        settle();
        assertTrue(top(a) instanceof InfoFragment);
        List<String> texts = texts(view(a, R.id.parent_content));
        assertEquals(Arrays.asList("*1X2", "1", "Home team wins", "X", "Draw", "2", "Away team wins", "*Double Chance",
                "1X", "Home team wins or draw"), texts.subList(0, 10));
        // Group titles are the texts starting with an asterisk, seven of them in order.
        assertEquals(Arrays.asList("*1X2", "*Double Chance", "*GG / NGG", "*Over / Under", "*WDNB (Wins Draw No Bet)",
                "*HT / FT (Half Time / Final Time)", "*AH (Asian Handicap)"),
                Arrays.asList(texts.stream().filter(t -> t.startsWith("*")).toArray()));
        // Seven group titles plus 29 code and explanation pairs give 65 texts.
        assertEquals(7 + 29 * 2, texts.size());
    }
}

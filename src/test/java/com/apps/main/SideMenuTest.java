/*
 * Drives MainActivity's side menu and rate dialog under Robolectric. pick opens the drawer and
 * taps an item, while idle runs the looper and draws frames so the drawer's slide finishes.
 * backStack lists the fragment back-stack names, showing which screens each item pushes and pops.
 * The rate tests relaunch the activity or call RateWrapper directly, counting dialogs through
 * ShadowDialog.
 */
package com.apps.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.helpers.ratehandler.RateDialog;
import com.apps.main.sdk.helpers.ratehandler.RateDialogChoices;
import com.apps.main.sdk.helpers.ratehandler.RateWrapper;
import com.apps.main.ui.AppSettingsFragment;
import com.apps.main.ui.MainGamesFragment;
import com.apps.main.ui.MyTicketsFragment;
import com.apps.main.ui.TextFragment;
import com.apps.main.ui.account.LoginSignupFragment;
import com.apps.main.ui.account.events.MenuRefreshEvent;
import com.apps.main.ui.account.content.VIPContentFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The side menu, its text pages, sharing, contact and rating. */
public class SideMenuTest extends AppTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by each test before any helper uses it.
     */
    private MainActivity activity;

    /** Runs the main looper and draws frames, as the display does (the drawer slides on draw). */
    private void idle() {
        View root = activity.getWindow().getDecorView();
        // One bitmap sized to the decor view; 16 steps of 50 ms move the clock 800 ms, drawing
        // after each step.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(new Canvas(frame));
        }
    }

    private DrawerLayout drawer() {
        return activity.findViewById(R.id.drawer_layout);
    }

    /** Opens the drawer (the games screen's menu button, else a swipe) and taps the item. */
    private void pick(int item) {
        // The games screen opens the drawer through its own menu button; every other screen is
        // opened with openDrawer.
        if (top(activity) instanceof MainGamesFragment)
            top(activity).getView().findViewById(R.id.menu).performClick();
        else
            drawer().openDrawer(GravityCompat.START);
        idle();
        // The drawer must be open before the tap, and closed after it, so closing is the item's
        // own work.
        assertTrue(drawer().isDrawerOpen(GravityCompat.START));
        activity.findViewById(item).performClick();
        idle();
        assertFalse(drawer().isDrawerOpen(GravityCompat.START));
    }

    private List<String> backStack() {
        FragmentManager fm = activity.getSupportFragmentManager();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < fm.getBackStackEntryCount(); i++)
            names.add(fm.getBackStackEntryAt(i).getName());
        return names;
    }

    private WebView textPage(int item, String title, String page) {
        pick(item);
        TextFragment tx = (TextFragment) top(activity);
        assertEquals(title, ((TextView) tx.getView().findViewById(R.id.title)).getText().toString());
        WebView web = tx.getView().findViewById(R.id.web);
        assertEquals("https://portal.example/clients/main/apps/demo/" + page, shadowOf(web).getLastLoadedUrl());
        // A text page sits on the games screen under MENU_TX; each call expects exactly two
        // entries, so picking another page replaces it rather than stacking.
        assertEquals(Arrays.asList("F_GAMES", "MENU_TX"), backStack());
        return web;
    }

    private static Dialog latest(Class<?> type) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null unless the newest dialog is of this type and still showing, which lets tests assert
        // that it was dismissed.
        return type.isInstance(d) && d.isShowing() ? d : null;
    }

    private static long shown(Class<?> type) {
        // Counts every dialog of the type shown so far, closed ones included.
        return ShadowDialog.getShownDialogs().stream().filter(type::isInstance).count();
    }

    @Test
    public void drawerOpensPagesScreensShareContactAndRate() {
        activity = startWithConsent();
        textPage(R.id.menu_ad, "Data Access Disclosure", "ad.html");
        textPage(R.id.menu_pp, "Privacy Policy", "pp.html");
        textPage(R.id.menu_terms, "Terms & Conditions", "tc.html");
        WebView web = textPage(R.id.menu_app_details, "Tutorial", "app.html");
        WebViewClient links = shadowOf(web).getWebViewClient();
        // pp_back.html is handled and loaded under the demo path on the link's host.
        assertTrue(links.shouldOverrideUrlLoading(web, "https://app.example/x/pp_back.html"));
        assertEquals("https://app.example/clients/main/apps/demo/pp_back.html", shadowOf(web).getLastLoadedUrl());
        // back.action is handled by loading ad.html under the same path.
        assertTrue(links.shouldOverrideUrlLoading(web, "https://app.example/x/back.action"));
        assertEquals("https://app.example/clients/main/apps/demo/ad.html", shadowOf(web).getLastLoadedUrl());
        // A link to another host is handled too, but loads nothing new.
        assertTrue(links.shouldOverrideUrlLoading(web, "https://elsewhere.example/page.html"));
        assertEquals("https://app.example/clients/main/apps/demo/ad.html", shadowOf(web).getLastLoadedUrl());

        pick(R.id.menu_share);
        // Sharing pops the text page and leaves only the games screen.
        assertEquals(Arrays.asList("F_GAMES"), backStack());
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=com.apps.main"));

        pick(R.id.menu_contact);
        // Contact starts a chooser whose EXTRA_INTENT holds the mail intent.
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"support@contact.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Football AI Predictions", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // With checkActivities on, starting an intent that nothing resolves fails, so contact
        // shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        pick(R.id.menu_contact);
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        pick(R.id.menu_rate);
        // "Later" dismisses the rate dialog.
        latest(RateDialog.class).findViewById(R.id.btn_later).performClick();
        assertNull(latest(RateDialog.class));

        pick(R.id.menu_app_options);
        assertTrue(top(activity) instanceof AppSettingsFragment);
        pick(R.id.my_tickets);
        settle();
        assertTrue(top(activity) instanceof MyTicketsFragment);
        assertEquals(Arrays.asList("F_GAMES", "MENU_F_MY_BETS"), backStack());
        assertEquals("LOGIN", ((TextView) activity.findViewById(R.id.login_txt_user)).getText().toString());
        pick(R.id.login_placeholder);
        assertTrue(top(activity) instanceof LoginSignupFragment);
        assertEquals(Arrays.asList("F_GAMES", "menu_F_LOGIN"), backStack());
        pick(R.id.vip_tips);
        settle();
        assertTrue(top(activity) instanceof VIPContentFragment);
        assertEquals(Arrays.asList("F_GAMES", "vip_content"), backStack());

        // a menu screen under another one (My Account, its password reset): a menu item takes off both
        SharedPrefsHandler.saveRemoteUserCredentials(ctx, "100001", "tester", AccountTest.SEED_TOKEN, "[]");
        EventBus.getDefault().post(new MenuRefreshEvent());
        pick(R.id.login_placeholder);
        top(activity).getView().findViewById(R.id.reset).performClick();
        idle();
        assertEquals(Arrays.asList("F_GAMES", "vip_content", "menu_F_LOGIN", "VIP_APP_RESET"), backStack());
        pick(R.id.menu_pp);
        // The menu item removes both the account screen and its reset screen, leaving vip_content
        // beneath.
        assertEquals(Arrays.asList("F_GAMES", "vip_content", "MENU_TX"), backStack());
    }

    @Test
    public void rateDialogOpensOnEverySeventhStartUntilRated() {
        // Six starts show no dialog; the seventh opens one and resets the counter to 0.
        for (int i = 1; i <= 6; i++)
            activity = launch();
        assertEquals(0, shown(RateDialog.class));
        activity = launch();
        Dialog rate = latest(RateDialog.class);
        assertEquals(1, shown(RateDialog.class));
        assertEquals(0, RateWrapper.getRateCounter(activity));

        // "later" puts the next one 12 starts away
        rate.findViewById(R.id.btn_later).performClick();
        // After "later", eleven checks stay quiet and the twelfth opens the dialog again.
        for (int i = 1; i <= 11; i++)
            RateWrapper.checkForRate(activity);
        assertEquals(1, shown(RateDialog.class));
        RateWrapper.checkForRate(activity);
        rate = latest(RateDialog.class);
        assertEquals(2, shown(RateDialog.class));

        // once rated it never opens by itself again
        rate.findViewById(R.id.img_s5).performClick();
        rate.findViewById(R.id.btn_submit).performClick();
        int counter = RateWrapper.getRateCounter(activity);
        for (int i = 1; i <= 20; i++)
            RateWrapper.checkForRate(activity);
        assertEquals(2, shown(RateDialog.class));
        assertEquals(counter, RateWrapper.getRateCounter(activity));
    }

    @Test
    public void fourOrFiveStarsRateTheAppOneToThreeAskFeedback() {
        activity = launch();
        RateWrapper.showRate(activity);
        Dialog rate = latest(RateDialog.class);
        rate.findViewById(R.id.btn_submit).performClick();
        assertTrue("no star chosen: submit does nothing", rate.isShowing());
        // Three stars close the dialog without a store intent and open the feedback choices
        // instead.
        rate.findViewById(R.id.img_s3).performClick();
        rate.findViewById(R.id.btn_submit).performClick();
        assertFalse(rate.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
        latest(RateDialogChoices.class).findViewById(R.id.btn_submit).performClick();
        idle();
        assertEquals("Thank you for your feedback!", ShadowToast.getTextOfLatestToast());
        // Feedback sets the counter to -15, and each later check still adds one.
        assertEquals(-15, RateWrapper.getRateCounter(activity));
        RateWrapper.checkForRate(activity);
        assertEquals("not rated: starts still count", -14, RateWrapper.getRateCounter(activity));

        RateWrapper.showRate(activity);
        rate = latest(RateDialog.class);
        // Four stars open the app's page in the Play Store package.
        rate.findViewById(R.id.img_s4).performClick();
        rate.findViewById(R.id.btn_submit).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", store.getPackage());
        assertEquals("https://play.google.com/store/apps/details?id=com.apps.main", store.getDataString());
        // The choices dialog was shown only once, for the earlier three-star rating.
        assertEquals(0, shown(RateDialogChoices.class) - 1);
        RateWrapper.checkForRate(activity);
        // Once rated, a check leaves the counter at -14.
        assertEquals("rated: starts no longer count", -14, RateWrapper.getRateCounter(activity));
    }
}

/*
 * Drives the VIP screen and the two products, remove ads and 3+ Combo, through the running app
 * against the test backend: the locked path while logged out, a cancelled and a granted purchase,
 * how each saved transaction's end time decides VIP access and ads, and a purchase resent after
 * the backend missed it. logInAs saves a login with a chosen transaction list through
 * SharedPrefsHandler, and saved reads back what the app kept. priceRows and vipList wait for
 * content that loads after its fragment appears.
 */
package com.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.apps.main.sdk.backup.RemoteGameSimple;
import com.apps.main.sdk.backup.RemoteTransaction;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.ui.GameDetailsFragment;
import com.apps.main.ui.TextFragment;
import com.apps.main.ui.account.LoginSignupFragment;
import com.apps.main.ui.account.content.VIPContentFragment;
import com.apps.main.ui.account.events.MenuRefreshEvent;
import com.apps.main.ui.account.purchasing.BuyOptionsFragment;
import com.google.android.gms.common.GoogleApiAvailability;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** VIP tips and purchases; the billing stand-in answers unpaid unless a test sets a product paid. */
public class VipPurchaseTest extends AppTestBase {

    @After
    public void unpaid() {
        // Runs after every test, even a failing one, so a paid product or missing Play services
        // set by one test never leaks into the next.
        BillingClient.clearPaidForTest();
        GoogleApiAvailability.setMissingForTest(false);
    }

    static void logInAs(String transactions) {
        // Plants a logged-in user without the login screen; the JSON string is the transaction
        // list the app judges purchases by, e.g. "[]" for none.
        SharedPrefsHandler.saveRemoteUserCredentials(AccountTest.app(), "100001", "tester", AccountTest.SEED_TOKEN, transactions);
    }

    static RemoteTransaction[] saved() {
        // The device-side copy of the transactions, as opposed to the backend's copy read through
        // backend.data().
        return SharedPrefsHandler.getReadableTransactions(AccountTest.app());
    }

    /** Waits for the buy screen's price rows of one product (parent_1: remove ads, parent_2: 3+ combo). */
    static LinearLayout priceRows(MainActivity activity, int parentId) {
        // Waiting only for BuyOptionsFragment is not enough, since the price rows are added later;
        // each product block here holds two rows.
        waitFor(() -> top(activity) instanceof BuyOptionsFragment
                && ((LinearLayout) top(activity).getView().findViewById(parentId)).getChildCount() == 2);
        return top(activity).getView().findViewById(parentId);
    }

    static ListView vipList(MainActivity activity) {
        // The VIP games arrive after the fragment shows, so the list is returned only once its
        // adapter has at least one item.
        waitFor(() -> top(activity) instanceof VIPContentFragment);
        ListView list = top(activity).getView().findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void lockedPathThroughTheApp() {
        MainActivity activity = startWithConsent();
        activity.findViewById(R.id.vip_tips).performClick();
        settle();
        Fragment vip = top(activity);
        assertEquals("Login to Access VIP Content", AccountTest.text(vip, R.id.txt_buy));
        assertEquals(View.GONE, vip.getView().findViewById(R.id.list).getVisibility());

        // the top banner opens the 3+ Combo offers; logged out, a row asks for the login
        vip.getView().findViewById(R.id.parent_top).performClick();
        LinearLayout rows = priceRows(activity, R.id.parent_2);
        Fragment buy = top(activity);
        assertEquals(View.GONE, buy.getView().findViewById(R.id.buy_parent_1).getVisibility());
        assertEquals("New: daily VIP tickets", AccountTest.text(buy, R.id.promo_2));
        assertEquals(Arrays.asList("1 Week", "$2.99"), texts(rows.getChildAt(0)));
        buy.getView().findViewById(R.id.info_2).performClick();
        settle();
        // The info link opens a TextFragment; back returns to the same buy screen, so rows is
        // still the live layout.
        assertEquals("https://shop.example/clients/main/apps/app/info_2.html", ((TextFragment) top(activity)).url);
        activity.onBackPressed();
        settle();
        rows.getChildAt(0).performClick();
        // Logged out, a price row opens a dialog whose submit goes to the login screen instead of
        // billing.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_submit).performClick();
        settle();
        Fragment login = top(activity);
        assertTrue(login instanceof LoginSignupFragment);
        AccountTest.submit(login, "tester", "secret1", null);
        // A successful login pops back to the very same BuyOptionsFragment instance, so the row
        // views kept in rows stay usable.
        waitFor(() -> top(activity) == buy);

        // logged in, the billing flow answers unpaid: nothing is granted
        rows.getChildAt(1).performClick();
        // Row 1 is the second price; billing answers unpaid here, reported by this toast with
        // nothing saved.
        waitFor(() -> "Purchase cancelled".equals(ShadowToast.getTextOfLatestToast()));
        settle();
        assertEquals(0, saved().length);
        activity.onBackPressed();
        settle();
        assertEquals("Subscribe to Access VIP Content", AccountTest.text(vip, R.id.txt_buy));
        assertEquals(View.GONE, vip.getView().findViewById(R.id.list).getVisibility());

        // without Play services the buy screen shows the no-buy view instead of offers
        GoogleApiAvailability.setMissingForTest(true);
        vip.getView().findViewById(R.id.parent_top).performClick();
        settle();
        assertTrue(top(activity) instanceof BuyOptionsFragment);
        assertEquals(View.VISIBLE, top(activity).getView().findViewById(R.id.no_buy).getVisibility());
        assertEquals(View.GONE, top(activity).getView().findViewById(R.id.buy_parent_2).getVisibility());
    }

    @Test
    public void paidVipOpensTheListWithTheTotalOddPerDate() {
        // Marking vip_7 paid before start lets the billing flow succeed; logInAs("[]") leaves the
        // user without transactions, so VIP still asks for a subscription.
        BillingClient.setPaidForTest("vip_7");
        MainActivity activity = startWithConsent();
        logInAs("[]");
        top(activity).getView().findViewById(R.id.img_vip).performClick();
        settle();
        assertEquals("Subscribe to Access VIP Content", AccountTest.text(top(activity), R.id.txt_buy));
        top(activity).getView().findViewById(R.id.parent_buy).performClick();
        priceRows(activity, R.id.parent_2).getChildAt(0).performClick();
        // The purchase finishes asynchronously; checking the message makes sure the latest dialog
        // is the thank-you one and not another dialog.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && "Thank you for your purchase".equals("" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        AlertDialog thanks = ShadowAlertDialog.getLatestAlertDialog();
        // One transaction is saved, product 21, still running; product 21 is the one that opens
        // VIP, as the next test shows.
        assertEquals(1, saved().length);
        assertEquals(21, saved()[0].productid);
        assertTrue(saved()[0].isValid());
        thanks.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // back (the kept purchase is sent again: the backend has it once) to the opened VIP list
        activity.onBackPressed();
        ListView list = vipList(activity);
        settle();
        // Still a single saved transaction after the resend on back, so resending did not add a
        // copy on the device either.
        assertEquals(1, saved().length);
        assertEquals(View.GONE, top(activity).getView().findViewById(R.id.parent_buy).getVisibility());
        // Multiplies odds into product row by row; at the last game of each date that row must
        // show a total odd equal to the product within 0.02, allowing for two-decimal rounding,
        // and product restarts at 1, e.g. 1.50 and 1.40 on one date give 2.10.
        float product = 1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            RemoteGameSimple game = (RemoteGameSimple) list.getAdapter().getItem(i);
            product *= Float.parseFloat(game.odd);
            // A date closes when the list ends or the next row's match_date differs, so this check
            // relies on rows of one date being adjacent.
            boolean lastOfDate = i == list.getAdapter().getCount() - 1
                    || !((RemoteGameSimple) list.getAdapter().getItem(i + 1)).match_date.equals(game.match_date);
            View cell = list.getAdapter().getView(i, null, list);
            assertEquals(lastOfDate ? View.VISIBLE : View.GONE, cell.findViewById(R.id.total_odd_parent).getVisibility());
            if (lastOfDate) {
                assertEquals(product, game.total_odd, 0.02);
                product = 1;
            }
        }
        RemoteGameSimple first = (RemoteGameSimple) list.getAdapter().getItem(0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        settle();
        assertTrue(top(activity) instanceof GameDetailsFragment);
        assertEquals(first.external_match_id, ((GameDetailsFragment) top(activity)).match_id);
    }

    @Test
    public void onlyAValidProduct21OpensVipAndOnlyAValidProduct20StopsAds() {
        MainActivity activity = startWithConsent();
        // 3+ Combo ended an hour ago on the backend's clock (Europe/Bucharest); Remove Ads runs
        String hourAgo = ZonedDateTime.now(ZoneId.of("Europe/Bucharest")).minusHours(1)
                .format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
        // Product 21 ended an hour ago while product 20 ends far ahead, both in the yyyy-MM-dd
        // HH:mm:ss form of time_end.
        logInAs("[{\"productid\":21,\"time_end\":\"" + hourAgo + "\"},{\"productid\":20,\"time_end\":\"2099-01-01 00:00:00\"}]");
        // Clearing the flag first makes its being true afterwards prove that the refresh event
        // re-read the saved transactions.
        GlobalSingleton.banner_ads_disabled = false;
        EventBus.getDefault().post(new MenuRefreshEvent());
        settle();
        assertTrue(GlobalSingleton.banner_ads_disabled);
        assertFalse(activity.showInterstitialAd());
        activity.findViewById(R.id.vip_tips).performClick();
        settle();
        assertEquals("Subscribe to Access VIP Content", AccountTest.text(top(activity), R.id.txt_buy));
        assertEquals(View.GONE, top(activity).getView().findViewById(R.id.list).getVisibility());

        // the other way round: VIP opens, ads come back
        logInAs("[{\"productid\":21,\"time_end\":\"2099-01-01 00:00:00\"},{\"productid\":20,\"time_end\":\"" + hourAgo + "\"}]");
        EventBus.getDefault().post(new MenuRefreshEvent());
        vipList(activity);
        assertFalse(GlobalSingleton.banner_ads_disabled);
        assertTrue(activity.showInterstitialAd());
    }

    @Test
    public void aPurchaseTheBackendMissedIsSentAgainOnResumeAndBack() throws Exception {
        // Only noads_30 is paid, and the login is planted before start so the app opens logged in.
        BillingClient.setPaidForTest("noads_30");
        logInAs("[]");
        MainActivity activity = startWithConsent();
        top(activity).getView().findViewById(R.id.img_ads).performClick();
        LinearLayout rows = priceRows(activity, R.id.parent_1);
        assertEquals(View.GONE, top(activity).getView().findViewById(R.id.buy_parent_2).getVisibility());

        // bought while the backend is away: kept, then sent to a fresh backend by the next resume; bought again, by a back
        Runnable[] resends = {() -> getInstrumentation().callActivityOnResume(activity), activity::onBackPressed};
        // Each round stops the backend, resets toasts so the wait sees this round's error, buys,
        // then starts a new Backend, which reloads its data file and so lacks earlier
        // transactions, and resends; exactly one transaction on the first user proves the resend
        // arrived.
        for (Runnable resend : resends) {
            backend.stop();
            ShadowToast.reset();
            rows.getChildAt(0).performClick();
            waitFor(() -> "Service temporary unavailable. Please try again Later.".equals(ShadowToast.getTextOfLatestToast()));
            backend = Backend.start();
            resend.run();
            waitFor(() -> backend.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("transactions").size() == 1);
        }
        assertEquals(1, saved().length);
        assertEquals(20, saved()[0].productid);
        assertTrue(saved()[0].isValid());
    }
}

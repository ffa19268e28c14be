/*
 * Drives the account screens through a started MainActivity: the drawer row opens the
 * login/sign-up screen or My Account, and submit fills in the form and taps it. Checks go through
 * what the user sees (drawer label, screen on top, latest toast) and through the credentials
 * SharedPrefsHandler stores. Server answers arrive later, so steps that send a request wait with
 * waitFor, while checks made before sending are read right after settle. The tests also leave a
 * screen before its answer arrives and expect the login or new token to be stored all the same.
 */
package com.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.ui.MainGamesFragment;
import com.apps.main.ui.account.LoginSignupFragment;
import com.apps.main.ui.account.MyAccountFragment;
import com.apps.main.ui.account.ResetPassFragment;
import com.apps.main.ui.account.events.MenuRefreshEvent;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Sign up, log in, my account, reset password, log out. */
public class AccountTest extends AppTestBase {

    /**
     * Expected for a three-character input such as "abc", in the username or a password, on the
     * login, sign-up and reset screens alike.
     */
    static final String TOO_SHORT = "Username and Password must both be over 4 characters in length";
    /**
     * The token the backend's seeded user "tester" holds at the start. A login as tester returns
     * it, and a reset must replace it.
     */
    static final String SEED_TOKEN = "3f6c1e0a9d2b47e8a5c4b1f09e7d6a21";

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    static String drawerEntry(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.login_txt_user)).getText().toString();
    }

    /**
     * Returns whichever screen ends on top: the login screen while logged out, My Account while
     * logged in.
     */
    static Fragment openDrawerEntry(MainActivity activity) {
        activity.findViewById(R.id.login_placeholder).performClick();
        settle();
        return top(activity);
    }

    /** Fills the login screen (pass2 only when given) and taps its button. */
    static void submit(Fragment login, String user, String pass, String pass2) {
        ((TextView) login.getView().findViewById(R.id.user)).setText(user);
        ((TextView) login.getView().findViewById(R.id.pass)).setText(pass);
        // Left null in login mode, where the confirmation field is hidden.
        if (pass2 != null)
            ((TextView) login.getView().findViewById(R.id.pass2)).setText(pass2);
        login.getView().findViewById(R.id.login).performClick();
    }

    /** A check made before sending leaves its own toast; a request sent would bring the server's message. */
    static void refusedWith(String message) {
        // No request was sent, so the latest toast after settle can only come from the screen's
        // own check.
        settle();
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signUpMyAccountAndLogOutFromTheDrawer() {
        MainActivity activity = startWithConsent();
        // The locally generated guest id exists before any login; the test checks that logout
        // restores it.
        String guestId = SharedPrefsHandler.getLocalGeneratedUserId(app());
        assertNotNull(guestId);
        assertEquals("LOGIN", drawerEntry(activity));

        Fragment login = openDrawerEntry(activity);
        assertTrue(login instanceof LoginSignupFragment);
        // the keyboard opening (the window grows past what stays visible) hides the headings; closing shows them
        View window = activity.getWindow().getDecorView();
        int height = window.getHeight();
        window.layout(0, 0, window.getWidth(), height * 2);
        // Each size change is followed by a global-layout dispatch, because the screen reacts in
        // its layout listener, not to the resize itself.
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, login.getView().findViewById(R.id.tx_title).getVisibility());
        window.layout(0, 0, window.getWidth(), height);
        window.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.VISIBLE, login.getView().findViewById(R.id.tx_title).getVisibility());
        // The footer link toggles the screen between login and sign-up, as the button label shows.
        login.getView().findViewById(R.id.footer_txt_2).performClick();
        assertEquals("SIGN UP", text(login, R.id.login));
        submit(login, "newfan", "goal123", "goal123");
        waitFor(() -> "My Account".equals(drawerEntry(activity)) && top(activity) instanceof MainGamesFragment);
        // The credentials come back as [user id, token, username, transactions JSON]. A new
        // account has no transactions, so index 3 is "[]".
        String[] user = SharedPrefsHandler.getSavedRemoteUserCredentials(app());
        assertNotNull(user[1]);
        assertEquals("newfan", user[2]);
        assertEquals("[]", user[3]);
        // After sign-up, the saved user id switches from the guest id to the account's id.
        assertEquals(user[0], SharedPrefsHandler.getSavedUserId(app()));

        Fragment account = openDrawerEntry(activity);
        assertTrue(account instanceof MyAccountFragment);
        assertEquals("You are logged in as newfan", text(account, R.id.txt_user));
        // With no transactions, both statuses read inactive.
        assertEquals("Status - Inactive\nRemove Ads - No subscription found", text(account, R.id.txt_ads));
        assertEquals("Status - Inactive\n3+ Combo - No subscription found", text(account, R.id.txt_vip));

        account.getView().findViewById(R.id.logout).performClick();
        waitFor(() -> "LOGIN".equals(drawerEntry(activity)) && top(activity) instanceof MainGamesFragment);
        assertFalse(SharedPrefsHandler.isLoggedIn(app()));
        assertEquals(guestId, SharedPrefsHandler.getSavedUserId(app()));
    }

    @Test
    public void badInputIsRefusedBeforeSendingAndServerRefusalsShowTheirMessage() {
        MainActivity activity = startWithConsent();
        Fragment login = openDrawerEntry(activity);

        // log in: sent, "tester"/"abc" would bring "Wrong password"
        submit(login, "tester", "abc", null);
        refusedWith(TOO_SHORT);
        submit(login, "tester", "wrong1", null);
        // "wrong1" passes the length check, so this toast is the server's refusal.
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));

        // sign up: sent, "tester" would bring "already taken" and "abc" would register
        login.getView().findViewById(R.id.footer_txt_2).performClick();
        // Both passwords are long enough, so the mismatch check is what refuses this one.
        submit(login, "tester", "secret1", "secret2");
        refusedWith("Passwords do not match");
        submit(login, "abc", "secret1", "secret1");
        // The passwords match here, so it is the three-character username that triggers the length
        // message.
        refusedWith(TOO_SHORT);
        submit(login, "tester", "secret1", "secret1");
        waitFor(() -> "This username is already taken".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-up stores no login.
        assertFalse(SharedPrefsHandler.isLoggedIn(app()));

        // back to log in: the confirmation field goes, and the right password logs in, even when the user leaves before the answer
        login.getView().findViewById(R.id.footer_txt_2).performClick();
        assertEquals("LOGIN", text(login, R.id.login));
        assertEquals(View.GONE, login.getView().findViewById(R.id.pass2).getVisibility());
        submit(login, "tester", "secret1", null);
        // Back is pressed while the login request is still out. The answer must still log in and
        // hide the loading view.
        activity.onBackPressed();
        waitFor(() -> "My Account".equals(drawerEntry(activity)));
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        String[] user = SharedPrefsHandler.getSavedRemoteUserCredentials(app());
        assertEquals("100001", user[0]);
        assertEquals(SEED_TOKEN, user[1]);
        assertEquals("tester", user[2]);
    }

    @Test
    public void myAccountStatusesAndPasswordResetKeepingTheNewToken() {
        MainActivity activity = startWithConsent();
        // The save order is id, username, token, transactions, unlike the read order. The product
        // 21 record ended long ago, and the product 20 one is far ahead and written with
        // milliseconds.
        SharedPrefsHandler.saveRemoteUserCredentials(app(), "100001", "tester", SEED_TOKEN,
                "[{\"productid\":21,\"time_end\":\"2001-05-01 10:00:00\"},"
                        + "{\"productid\":20,\"time_end\":\"2099-05-01 10:00:00.000\"}]");
        // The event makes the drawer reread the saved login, so its row opens My Account.
        EventBus.getDefault().post(new MenuRefreshEvent());
        Fragment account = openDrawerEntry(activity);
        // Only the record still running counts as active. The expired one leaves the other status
        // reading as if there were none.
        assertEquals("Status - Active\nRemove Ads valid until 2099-05-01", text(account, R.id.txt_ads));
        assertEquals("Status - Inactive\n3+ Combo - No subscription found", text(account, R.id.txt_vip));

        account.getView().findViewById(R.id.reset).performClick();
        settle();
        Fragment reset = top(activity);
        assertTrue(reset instanceof ResetPassFragment);
        TextView pass = reset.getView().findViewById(R.id.edt_pass);
        TextView pass2 = reset.getView().findViewById(R.id.edt_pass_1);
        pass.setText("abc");
        pass2.setText("abc");
        reset.getView().findViewById(R.id.bt_continue).performClick();
        // The reset screen applies the same local length and match checks as sign-up.
        refusedWith(TOO_SHORT);
        pass.setText("newpass1");
        pass2.setText("newpass2");
        reset.getView().findViewById(R.id.bt_continue).performClick();
        refusedWith("Passwords do not match");
        pass2.setText("newpass1");
        reset.getView().findViewById(R.id.bt_continue).performClick();
        waitFor(() -> top(activity) instanceof MyAccountFragment);
        String kept = SharedPrefsHandler.getRemoteUserToken(app());
        // A successful reset stores the token from the server's answer in place of the seeded one.
        assertNotEquals(SEED_TOKEN, kept);

        // the kept token is the server's current one: a new log in with the new password brings the same
        account.getView().findViewById(R.id.logout).performClick();
        waitFor(() -> "LOGIN".equals(drawerEntry(activity)));
        submit(openDrawerEntry(activity), "tester", "newpass1", null);
        waitFor(() -> "My Account".equals(drawerEntry(activity)));
        // A fresh login returns the token the server holds now, and it equals the one the reset
        // stored.
        assertEquals(kept, SharedPrefsHandler.getRemoteUserToken(app()));

        // a reset left before its answer arrives: the server's new token is kept all the same
        openDrawerEntry(activity).getView().findViewById(R.id.reset).performClick();
        settle();
        View again = top(activity).getView();
        ((TextView) again.findViewById(R.id.edt_pass)).setText("newpass2");
        ((TextView) again.findViewById(R.id.edt_pass_1)).setText("newpass2");
        again.findViewById(R.id.bt_continue).performClick();
        // Back is pressed before the reset answer arrives. The token must still change, and the
        // loading view must be hidden afterwards.
        activity.onBackPressed();
        waitFor(() -> !kept.equals(SharedPrefsHandler.getRemoteUserToken(app())));
        assertTrue(top(activity) instanceof MyAccountFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.loading).getVisibility());
        // The first user in the backend data is the seeded tester, whose token the reset replaced.
        assertEquals(backend.data().getAsJsonArray("users").get(0).getAsJsonObject().get("token").getAsString(),
                SharedPrefsHandler.getRemoteUserToken(app()));
    }
}

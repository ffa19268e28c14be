/*
 * Decides when to ask for a rating, based on a count of app opens kept in shared preferences. Each
 * checkForRate call adds one to the count and shows the rating dialog when the count reaches 7.
 * Once the user submits more than three stars, the stored flag stops all future prompts. A lower
 * rating or a cancel instead resets the count to a negative value, which postpones the next
 * prompt.
 */
package com.apps.main.sdk.helpers.ratehandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.apps.main.sdk.constants.Constants;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.storage.RateRefreshClickEvent;

import org.greenrobot.eventbus.EventBus;

public class RateWrapper {
    public final static int delta_opens_rate = 7; //the delta number of opens between rate dialogs
    public static final int getRateCounter(Context ctx) {
        return ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getInt(Constants.key_rate_count, 0);
    }

    public static void checkForRate(Context ctx) {
        SharedPreferences prefs = ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        boolean userRated = prefs.getBoolean(Constants.KEY_RATE, false);
        if (userRated) return;

        int n = getRateCounter(ctx);
        n++;
        // The count is compared for equality and reset to 0 after the prompt. From 0, the seventh
        // call shows the dialog.
        if (n == delta_opens_rate) {
            showRate(ctx);
            prefs.edit().putInt(Constants.key_rate_count, 0).apply();
        }
        else {
            prefs.edit().putInt(Constants.key_rate_count, n).apply();
        }
    }

    public static void showRate(Context ctx) {
        new RateDialog(ctx).setListeners(new RateDialog.RateDialogListeners() {

            @Override
            public void onSubmit(int nStars) {
                // Four or five stars save the rated flag, so checkForRate returns early from then
                // on, and the user is sent to rate the app.
                if (nStars > 3) {
                    ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constants.KEY_RATE, true).apply();
                    AppUtils.rateUs(ctx);
                }
                else {
                    new RateDialogChoices(ctx).setListeners( (i) -> {
                        Toast.makeText(ctx, "Thank you for your feedback!", Toast.LENGTH_LONG).show();
                        // From -15, the count needs 22 more opens to reach 7, so the next prompt
                        // comes much later than after a plain cancel.
                        ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count, -15).apply();
                    }).show();
                }
                EventBus.getDefault().post(new RateRefreshClickEvent());
            }

            @Override
            public void onCancel(int nStarsSoFar) {
                // From -5, the count reaches 7 on the twelfth later call to checkForRate.
                ctx.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt(Constants.key_rate_count, -5).apply();
                EventBus.getDefault().post(new RateRefreshClickEvent());
            }

        }).show();
    }
}

package com.apps.main.sdk.helpers.ratehandler;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.storage.RateRefreshClickEvent;

import org.greenrobot.eventbus.EventBus;

public class RateWrapper {
    public final static int delta_opens_rate = 7; //the delta number of opens between rate dialogs
    public static final int getRateCounter(Context ctx) {
        return ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE).getInt("nfghnmfgth", 0);
    }

    public static void checkForRate(Context ctx) {
        SharedPreferences edit = ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE);
        boolean userRated = edit.getBoolean("hrthynhfgd", false);
        if (userRated) return;

        int n = getRateCounter(ctx);
        n++;
        if (n == delta_opens_rate) {
            showRate(ctx);
            edit.edit().putInt("nfghnmfgth", 0).apply();
        }
        else {
            edit.edit().putInt("nfghnmfgth", n).apply();
        }
    }

    public static void showRate(Context ctx) {
        new RateDialog(ctx).setListeners(new RateDialog.RateDialogListeners() {

            @Override
            public void onSubmit(int nStars) {
                if (nStars > 3) {
                    ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE).edit().putBoolean("hrthynhfgd", true).apply();
                    AppUtils.rateUs(ctx);
                }
                else {
                    new RateDialogChoices(ctx).setListeners( (i) -> {
                        Toast.makeText(ctx, "Thank you for your feedback!", Toast.LENGTH_LONG).show();
                        ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE).edit().putInt("nfghnmfgth", -15).apply();
                    }).show();
                }
                EventBus.getDefault().post(new RateRefreshClickEvent());
            }

            @Override
            public void onCancel(int nStarsSoFar) {
                ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE).edit().putInt("nfghnmfgth", -5).apply();
                EventBus.getDefault().post(new RateRefreshClickEvent());
            }

        }).show();
    }
}

/*
 * Gates a feature behind watching a rewarded ad, with at most one gate per hour.
 * startRewardedVideo skips the gate when an ad was watched within the last hour. Otherwise it
 * shows a popup offering to watch, to decline, or to open the VIP purchase options. Choosing to
 * watch goes through onClickedYes, which shows the preloaded ad if one exists. If no ad is ready,
 * it asks the caller to retry, and after repeated or prolonged failure it grants access anyway.
 * The static ad, counters and timestamps are shared by every call.
 */
package com.apps.main.sdk.helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.apps.main.R;
import com.apps.main.sdk.constants.Constants;
import com.apps.main.sdk.ui.base.BaseActivity;
import com.apps.main.ui.account.purchasing.BuyOptionsFragment;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedVideoWrapper {
    /**
     * Set when the popup's watch button is pressed, and used to give up waiting for an ad after 8
     * seconds.
     */
    static double timeOfFirstTry;
    /**
     * Time of the last watch attempt. Another start within 10 seconds of it skips the popup and
     * counts as a new attempt.
     */
    static double time_click_yes;
    /**
     * Number of watch attempts since the popup was last shown. It is reset to 0 each time the
     * popup opens.
     */
    static int counter;

    public interface RewardedVideoCallbacks {
        void adWasDisplayed();
        boolean adNotLoaded();
        boolean onAdDenied();
    }

    private static RewardedAd mRewardedVideoAd;

    public static void startRewardedVideo(Activity activity, RewardedVideoCallbacks callbacks) {
        if (callbacks == null) {
            try {
                Toast.makeText(activity, "RewardedVideoCallbacks are null", Toast.LENGTH_LONG).show();
            } catch (Exception ign) {}
            return;
        }

        //if a video was watched within the last hour, immediately call back
        if (System.currentTimeMillis() - getLastTimeVideoViewed(activity) < 1000 * 60 * 60) {
            callbacks.adWasDisplayed();
            return;
        }

        // Starts loading when no ad is held. The load finishes asynchronously, so this call itself
        // usually still finds the ad null.
        if (mRewardedVideoAd == null) {
            preloadAd(activity);
        }

        //if we have clicked them yes recently we can allow the user to continue even if he dismissed previously the popup
        if (System.currentTimeMillis() - time_click_yes < 1000 * 10) {
            onClickedYes(activity, callbacks);
        }
        else {
            counter = 0;
            showQueryPopup(activity, callbacks);
        }
    }

    private static void showQueryPopup(Activity activity, RewardedVideoCallbacks callbacks) {
        try {
            View v = LayoutInflater.from(activity).inflate(R.layout.z_sy_video_popup_b, null);

            AlertDialog.Builder alert = new AlertDialog.Builder(activity);
            alert.setView(v);

            Dialog dialog = alert.create();
            dialog.setCancelable(true);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            v.findViewById(R.id.btn_later).setOnClickListener( click -> {
                dialog.dismiss();
            });

            v.findViewById(R.id.btn_submit).setOnClickListener( click -> {
                timeOfFirstTry = System.currentTimeMillis();
                onClickedYes(activity, callbacks);
                dialog.dismiss();
            });

            v.findViewById(R.id.btn_vip).setOnClickListener( click -> {
                BuyOptionsFragment fragment = new BuyOptionsFragment(true, false);
                ((BaseActivity)activity).addFragmentWithTag(fragment, "vip_buy_options");
                dialog.dismiss();
            });

            dialog.show();
        } catch (Exception ign) { }
    }

    private static void onClickedYes(Activity activity, RewardedVideoCallbacks callbacks) {
        counter++;
        time_click_yes = System.currentTimeMillis();

        if (mRewardedVideoAd == null) { //if we do not have an ad within reach
            // Example: the user presses watch at t=0, gets the not-ready toast, and retries at
            // t=4s and t=9s. The third attempt is more than 8000 ms after the first, so access is
            // granted and the hour window starts. More than six rapid retries also grant access.
            if (System.currentTimeMillis() - timeOfFirstTry > 1000 * 8 || counter > 6) { //if we tried to load the video for too long -> don't restrict anymore
                setVideoViewed(activity);
                callbacks.adWasDisplayed();
            }
            else { //try again
                // The toast is shown only when adNotLoaded returns false, which lets the caller
                // show its own message instead.
                if (!callbacks.adNotLoaded()) {
                    showToastVideoNotReady(activity);
                }
            }
        }
        else { //display ad
            displayVideoAd(activity, callbacks);
        }
    }

    private static void showToastVideoNotReady(Context ctx) {
        Toast.makeText(ctx, "Video not loaded yet. Please try again in a few seconds.", Toast.LENGTH_LONG).show();
    }

    public static void preloadAd(final Context ctx) {
        Log.e("adsv", "Preloading");
        AdRequest adRequest = new AdRequest.Builder().build();

        RewardedAd.load(ctx, Constants.getRewardedVideo(), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.e("adsv", "Loading Failed");
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                Log.e("adsv", "Loading OK");
                mRewardedVideoAd = rewardedAd;
            }
        });
    }

    private static void displayVideoAd(Activity activity, RewardedVideoCallbacks callbacks) {
        mRewardedVideoAd.setFullScreenContentCallback(new FullScreenContentCallback(){
            @Override
            public void onAdDismissedFullScreenContent() {
                // Dropping the used ad makes the next startRewardedVideo call preload a fresh one.
                mRewardedVideoAd = null; //# we also need to allocate for preload again
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                mRewardedVideoAd = null; //# we also need to allocate for preload again
            }

            @Override
            public void onAdShowedFullScreenContent() {
            }
        });

        // Access is granted only from the reward callback, so closing the ad before the reward
        // does not unlock anything.
        mRewardedVideoAd.show(activity, rewardItem -> {
            //this gets triggered if the ad is indeed viewed
            setVideoViewed(activity);
            callbacks.adWasDisplayed();
        });
    }

    private static void setVideoViewed(Context ctx) {
        SharedPreferences edit = ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE);
        edit.edit().putLong("key_video_viewed", System.currentTimeMillis()).apply();
    }

    /**
     * Returns 0 when no view has been stored yet.
     */
    public static double getLastTimeVideoViewed(Context ctx) { //if not seen it 0
        SharedPreferences edit = ctx.getSharedPreferences("brthrth", Context.MODE_PRIVATE);
        return (double)edit.getLong("key_video_viewed", 0);
    }
}

/*
 * Base host activity that the app's screens build on: it manages interstitial ads, banner refresh,
 * connectivity polling, fragment navigation, the side drawer and the loading, error and
 * no-internet overlays. EventBus subscriptions exist only between onStart and onStop, and during
 * that time bus events trigger banner refresh, ad clicks and interstitial display. Interstitial
 * state flows from initInterstitialAds, which seeds the click timer, to loadAdmobAd, which fills
 * interstitialAdAdmob, to showInterstitialAd, which consumes it. Overlay views are looked up
 * lazily from the layout the first time they are used, then cached in fields.
 */
package com.apps.main.sdk.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.apps.main.R;
import com.apps.main.sdk.backup.RemoteTransaction;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.constants.Constants;
import com.apps.main.sdk.helpers.AppUtils;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.storage.AdQueryClickEvent;
import com.apps.main.sdk.storage.RateRefreshClickEvent;
import com.apps.main.sdk.storage.ShowInterstitialAdEvent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends FragmentActivity {

    /**
     * Mirrors the loading overlay's visibility; only showLoading and hideLoading change it.
     */
    public boolean loadingShown;
    View loading;
    DrawerLayout drawer;
    View noInternetView, errorView;
    /**
     * Time of the last interstitial shown from a click, in epoch milliseconds; handleAdClickEvent
     * compares against it to rate-limit ads.
     */
    double millis_last_click = 0;
    /**
     * Holds a loaded, not yet shown ad; it is null while loading, after a failed load and after
     * the ad is dismissed.
     */
    InterstitialAd interstitialAdAdmob;

    UIUpdater mUIUpdater = null;
    /**
     * Read by the connectivity poller, which only reports a restored connection while this is
     * false.
     */
    boolean started = false;

    //banners starts here

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RateRefreshClickEvent event) {
        // Banner setup is empty here, so a rate refresh does nothing unless initBanners is
        // overridden.
        initBanners();
    }

    public void initBanners() {
    }

    /**
     * Empty in this class, so every debug toast from the ad callbacks is dropped unless showToast
     * is overridden.
     */
    public void showToast(final String msg) {
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation for every screen built
        // on this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop keeps the pair balanced, so events
        // are delivered only while the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    //banners ends here


    //interstitial ads start here

    public void initInterstitialAds() {

        // Backdates the last click so the first ad becomes eligible after delta_1 seconds instead
        // of delta_2; with delta_2 = 60 and delta_1 = 20 the timer starts 40 s in the past, so a
        // click passes the 60 s check 20 s later.
        millis_last_click = System.currentTimeMillis() - (GlobalSingleton.ads_interstitial_delta_2 - GlobalSingleton.ads_interstitial_delta_1)*1000;

        // Load ads here

        loadAdmobAd();

    }

    private void loadAdmobAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Loading is asynchronous; the callbacks below run later and store or clear the ad
        // reference.
        InterstitialAd.load(this,Constants.getInterstitial(), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        // The interstitialAdAdmob reference stays null until
                        // an ad is loaded.
                        interstitialAdAdmob = interstitialAd;
                        showToast("Ad loaded");
                        // The full-screen callback is attached before any show so dismissal or
                        // show failure can start the next load.
                        interstitialAdAdmob.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when fullscreen content is dismissed.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAdAdmob = null;
                                // Starts loading a replacement at once so an ad is ready for the
                                // next eligible click.
                                loadAdmobAd();
                                showToast("The ad was dismissed.");
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when fullscreen content failed to show.
                                // Make sure to set your reference to null so you don't
                                // show it a second time.
                                interstitialAdAdmob = null;
                                loadAdmobAd();
                                showToast("he ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when fullscreen content is shown.
                                showToast("The ad was shown.");
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error
                        interstitialAdAdmob = null;
                        String error =
                                String.format(
                                        "domain: %s, code: %d, message: %s",
                                        loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());
                        showToast(
                                "Ad failed to load: " + error);
                    }
                });
    }

    /**
     * Checks run cheapest-to-block first and the method returns true only when show() was actually
     * called; a missing ad just returns false and does not trigger a load.
     */
    public boolean showInterstitialAd() {
        // A valid purchase of product 20 disables interstitial ads
        if (SharedPrefsHandler.isLoggedIn(this)) {
            for (RemoteTransaction transaction : SharedPrefsHandler.getReadableTransactions(this)) {
                if (transaction.productid == 20 && transaction.isValid()) {
                    return false;
                }
            }
        }

        if (GlobalSingleton.interstitial_ads_enabled == 0) {
            return false;
        }

        // With Huawei ads off, AdMob needs Google Play services, so devices without them never
        // show an interstitial.
        if (GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(this)) {
            return false;
        }

        if (interstitialAdAdmob != null) {
            interstitialAdAdmob.show(this);
            return true;
        }

        showToast("Ad is not loaded");
        return false;
    }

    public void handleAdClickEvent()  {

        // Uses the globally registered activity's back stack, not necessarily this instance's; any
        // entry whose name contains "vip" in any case suppresses the ad.
        FragmentManager manager = GlobalSingleton.getInstance().getActivity().getSupportFragmentManager();
        for(int i=manager.getBackStackEntryCount()-1;i>=0;i--) {
            if(manager.getBackStackEntryAt(i).getName().toLowerCase().contains("vip") ) {
                return;
            }
        }

        double millis_current = System.currentTimeMillis();

        // Only clicks more than delta_2 seconds after the previous shown click count; the timer
        // resets even if showInterstitialAd then declines to show.
        if ((millis_current - millis_last_click)  > GlobalSingleton.ads_interstitial_delta_2*1000) {
            millis_last_click = millis_current;
            showInterstitialAd();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AdQueryClickEvent event) {
        handleAdClickEvent();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowInterstitialAdEvent event) {
        // Bypasses the click rate limit and the vip back-stack check, applying only the checks
        // inside showInterstitialAd.
        showInterstitialAd();
    }

    //Interstitial ads end here


//internet callbacks start here

    public void onInternetConnectedCallback() {

        hideNoInternet();

        //will be called by child
    }

    public void onInternetDisconnectedCallback() {

        showNoInternet();

        //will be called by child

    }

    public void startInternetListener() {
        initInternetListener();
    }

    public void initInternetListener() {

            // The check runs on the main looper every tick: while offline it calls the
            // disconnected callback each time, and while online it calls the connected callback on
            // every tick as long as started is false.
            mUIUpdater = new UIUpdater(() -> {
                if (!AppUtils.hasInternet(BaseActivity.this)) {
                    onInternetDisconnectedCallback();
                } else if (!started) {
                    onInternetConnectedCallback();
                }
            });

            mUIUpdater.startUpdates(); // Runs the check now and then repeatedly.
    }

    /**
     * Self-rescheduling poller: each run executes the given task, then posts itself again after
     * UPDATE_INTERVAL milliseconds until stopUpdates removes it.
     */
    public class UIUpdater {

        private Handler mHandler = new Handler(Looper.getMainLooper());
        private Runnable mStatusChecker;
        /**
         * Poll period in milliseconds, so connectivity is checked twice a second.
         */
        private int UPDATE_INTERVAL = 500;

        public UIUpdater(final Runnable uiUpdater) {
            mStatusChecker = new Runnable() {
                @Override
                public void run() {
                    // Run the passed runnable
                    uiUpdater.run();
                    // Re-run it after the update interval
                    mHandler.postDelayed(this, UPDATE_INTERVAL);
                }
            };
        }

        public synchronized void startUpdates() {
            // The first run happens synchronously on the caller's thread, and later runs are
            // posted to the main thread.
            mStatusChecker.run();
        }

        public synchronized void stopUpdates() {
            // Removes only the pending repost; a run that is executing at the time finishes and is
            // not rescheduled.
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    //internet callbacks end here
    @Override
    protected void onResume() {
        super.onResume();
    }



  //helpers
  public void addFragmentWithTag(BaseFragment fragment, String tag) {

      FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
      // add keeps the previous fragment's view underneath, which is why BaseFragment swallows
      // clicks on its root view; the tag becomes the back-stack entry name that clearFragmentByTag
      // matches.
      transaction.add(R.id.container, fragment);
      transaction.addToBackStack(tag);
      // commitAllowingStateLoss avoids an exception when navigating after state is saved, at the
      // cost of the transaction possibly not being restored.
      transaction.commitAllowingStateLoss();
  }

    public void replaceFragmentWithTag(BaseFragment fragment, String tag) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    public void showOptions() {

        showToast("unimplemented");
    }

    //drawer start

    public void showSideMenu() {
        if (drawer == null)
            drawer = findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.LEFT);
    }

    /**
     * Returns true only when it closed an open drawer, so a back handler can consume the press.
     */
    public boolean closeDrawer() {
        if (drawer == null)
            drawer = findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(Gravity.LEFT)) {
            drawer.closeDrawers();
            return true;
        }

        return false;
    }

    //drawer end

     private Toast toast;
     public void showToastRelease(String msg) {
         // Cancelling the previous toast makes rapid messages replace each other instead of
         // queueing.
         if(toast !=null) {
             toast.cancel();
         }
         toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
         toast.show();
     }


  public void shareApp() {

      String package_name = getPackageName();

      Intent i = new Intent();
      i.setAction(Intent.ACTION_SEND);
      // The share text is a Play Store link built from the running package name.
      i.putExtra(Intent.EXTRA_TEXT, "Hey check out this app at: https://play.google.com/store/apps/details?id=" + package_name);
      i.putExtra(Intent.EXTRA_SUBJECT, "New Awesome app");
      i.setType("text/plain");
      startActivity(i);
  }

  public void sofaClick() {
      //unimplemented
  }

    //no internet

    public void showNoInternet() {

        if (noInternetView == null)
            noInternetView = findViewById(R.id.layout_no_internet);

        // This null check lets layouts without a no-internet view ignore connectivity changes.
        if (noInternetView != null) {
            noInternetView.setVisibility(View.VISIBLE);
        }
    }

    public void hideNoInternet() {

        if (noInternetView == null)
            noInternetView = findViewById(R.id.layout_no_internet);

        if (noInternetView != null) {
            noInternetView.setVisibility(View.GONE);
        }
    }
    //no internet end

    public void showError() {

        if(errorView == null)
            errorView = findViewById(R.id.layout_err);

        errorView.setVisibility(View.VISIBLE);
    }

    public void hideError() {

        if(errorView == null)
            errorView = findViewById(R.id.layout_err);

        errorView.setVisibility(View.GONE);
    }

    //loading

    public void initLoading() {
        if (loading == null) {
            loading = findViewById(R.id.loading);
            // An empty click listener makes the overlay consume taps so views underneath cannot be
            // pressed while loading.
            loading.setOnClickListener(view -> {
            });
        }
    }

    public void hideLoading() {
        initLoading();
        loadingShown = false;
        loading.setVisibility(View.GONE);
    }

    public void showLoading() {
        initLoading();
        loadingShown = true;
        loading.setVisibility(View.VISIBLE);
    }

}

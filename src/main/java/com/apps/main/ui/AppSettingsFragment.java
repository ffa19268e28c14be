/*
 * Settings screen that shows either a filters container or a settings container, chosen by
 * displayFilters, plus an optional bottom bar chosen by displayBottomBar. Both flags are plain
 * public fields that must be set before the fragment is attached, because onActivityCreated reads
 * them once. Each choice is a group of image and label views sharing one click listener: a click
 * reads UserSettings from SharedPrefsHandler, changes one field, saves it back as JSON, then calls
 * a refresh method that unchecks the whole group and checks the stored choice. The ads choice is
 * instead kept as a persistent string under the key npa, and destroying the fragment posts
 * AppSettingsChangeEvent.
 */
package com.apps.main.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.apps.main.R;
import com.apps.main.sdk.backup.SharedPrefsHandler;
import com.apps.main.sdk.backup.UserSettings;
import com.apps.main.sdk.helpers.NotificationHandler;
import com.apps.main.sdk.helpers.TTFaces;
import com.apps.main.sdk.helpers.smartbanners.SmartBannerView;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseFragment;
import com.apps.main.storage.events.AppSettingsChangeEvent;
import com.apps.main.storage.events.onHideTopIconsEvent;
import com.apps.main.storage.events.onShowTopIconsEvent;

import org.greenrobot.eventbus.EventBus;

public class AppSettingsFragment extends BaseFragment {

    /**
     * Read once in onActivityCreated: true shows the filters container and skips the footer
     * banner, false shows the settings container and builds the banner.
     */
    public boolean displayFilters = false;
    /**
     * When false the whole bottom menu is hidden and none of its buttons get listeners.
     */
    public boolean displayBottomBar = false;
    ImageView sort_1, sort_2;
    TextView txt_sort_1, txt_sort_2;
    ImageView prediction_1, prediction_2, prediction_3, prediction_4;
    TextView txt_prediction_1, txt_prediction_2, txt_prediction_3, txt_prediction_4;
    ImageView notif_on, notif_off;
    TextView txt_notif_on, txt_notif_off;
    ImageView ads_on, ads_off;
    TextView txt_ads_on, txt_ads_off;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only visibility changes here; initInterface still binds all four option groups, so every
        // view id they look up must exist in the layout whichever container is shown.
        initContainerToShow();
        initBottomMenu();
        initInterface();
        // The banner is built only for the settings container; any exception while building it is
        // swallowed so the screen still opens.
        if (!displayFilters){
            RelativeLayout bannerParent = rootView.findViewById(R.id.footer_banner);
            // footer_banner is optional in the layout; without it no banner is built.
            if (bannerParent != null) {
                try {
                    SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(),
                            GlobalSingleton.smartBannersMap.get(12),
                            bannerParent);
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void initBottomMenu() {
        if (displayBottomBar) {
            // btn_1 restores the top icons and removes this fragment by its tag.
            rootView.findViewById(R.id.btn_1).setOnClickListener(view -> {
                EventBus.getDefault().post(new onShowTopIconsEvent());
                clearFragmentByTag("F_SETTINGS");
            });
            // btn_2 swaps to the leagues screen, the reverse of AppLeaguesFragment's btn_3, which
            // opens this screen with the bottom bar.
            rootView.findViewById(R.id.btn_2).setOnClickListener(view -> {
                EventBus.getDefault().post(new onHideTopIconsEvent());
                clearFragmentByTag("F_SETTINGS");
                addFragmentWithTag(new AppLeaguesFragment(), "F_LEAGUES",
                        GlobalSingleton.activity);
            });
            // btn_3 is this screen's own tab, painted white, so it only hides the top icons.
            rootView.findViewById(R.id.btn_3).setOnClickListener(view ->
                    EventBus.getDefault().post(new onHideTopIconsEvent()));
            rootView.findViewById(R.id.btn_3).setBackgroundColor(Color.parseColor("#ffffff"));
        } else {
            rootView.findViewById(R.id.bottom_menu).setVisibility(View.GONE);
        }
    }

    private void initContainerToShow() {
        if (!displayFilters) {
            rootView.findViewById(R.id.parent_filters).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.parent_settings).setVisibility(View.GONE);
        }
    }

    private void initInterface() {
        initSort();
        initPredictionDisplay();
        initNotifications();
        initAds();
    }

    private void initNotifications() {
        notif_on = rootView.findViewById(R.id.notif_on);
        notif_off = rootView.findViewById(R.id.notif_off);
        txt_notif_on = rootView.findViewById(R.id.txt_notif_on);
        txt_notif_off = rootView.findViewById(R.id.txt_notif_off);
        // The saved state is shown before any listener is attached, so the checkmark is right on
        // first display.
        refreshCheckNotif();

        // Each listener reloads UserSettings rather than holding a copy, so values saved meanwhile
        // by the other groups are kept when this one saves.
        View.OnClickListener onListener = view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.notif_status = UserSettings.ON;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            // Besides saving the status, turning notifications on also informs NotificationHandler
            // both locally and remotely; the off listener mirrors this with false.
            NotificationHandler.setNotificationsEnabled(true);
            NotificationHandler.refreshNotificationsRemote(true);
            refreshCheckNotif();
        };
        notif_on.setOnClickListener(onListener);
        txt_notif_on.setOnClickListener(onListener);

        View.OnClickListener offListener = view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.notif_status = UserSettings.OFF;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            NotificationHandler.setNotificationsEnabled(false);
            NotificationHandler.refreshNotificationsRemote(false);
            refreshCheckNotif();
        };
        notif_off.setOnClickListener(offListener);
        txt_notif_off.setOnClickListener(offListener);
    }

    private void refreshCheckNotif() {
        UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
        unselectNotifSettings();
        // Any status other than ON, including OFF, checks the off option.
        if (settings.notif_status == UserSettings.ON)
            notif_on.setImageResource(R.drawable.checked_1);
        else
            notif_off.setImageResource(R.drawable.checked_1);
    }

    private void initAds() {
        ads_on = rootView.findViewById(R.id.adds_on);
        ads_off = rootView.findViewById(R.id.adds_off);
        txt_ads_on = rootView.findViewById(R.id.txt_adds_on);
        txt_ads_off = rootView.findViewById(R.id.txt_adds_off);
        refreshCheckAds();

        View.OnClickListener onListener = view -> {
            // Ads on stores "0" and ads off stores "1" under npa through GlobalSingleton, not in
            // UserSettings.
            GlobalSingleton.setStringPersistant("0", "npa",
                    GlobalSingleton.getInstance().getActivity());
            refreshCheckAds();
        };
        ads_on.setOnClickListener(onListener);
        txt_ads_on.setOnClickListener(onListener);

        View.OnClickListener offListener = view -> {
            GlobalSingleton.setStringPersistant("1", "npa",
                    GlobalSingleton.getInstance().getActivity());
            refreshCheckAds();
        };
        ads_off.setOnClickListener(offListener);
        txt_ads_off.setOnClickListener(offListener);
    }

    private void refreshCheckAds() {
        String npa = GlobalSingleton.getStringPersistant("npa",
                GlobalSingleton.getInstance().getActivity());
        unselectAdsSettings();
        // Only "0" (case ignored) checks ads on; "1" or any other stored value checks ads off.
        if (npa.equalsIgnoreCase("0"))
            ads_on.setImageResource(R.drawable.checked_1);
        else
            ads_off.setImageResource(R.drawable.checked_1);
    }

    /**
     * Unlike the notification pair, the ads labels keep their font; only the images are reset.
     */
    private void unselectAdsSettings() {
        ads_on.setImageResource(R.drawable.unchecked_1);
        ads_off.setImageResource(R.drawable.unchecked_1);
    }

    private void initSort() {
        sort_1 = rootView.findViewById(R.id.sort_1);
        sort_2 = rootView.findViewById(R.id.sort_2);

        txt_sort_1 = rootView.findViewById(R.id.txt_sort_1);
        txt_sort_2 = rootView.findViewById(R.id.txt_sort_2);
        refreshCheckSort();


        View.OnClickListener onListener = view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            // sort_1 selects SORT_LEAGUE_NAMES; despite its name, offListener below selects the
            // second sort option, SORT_GAMES_TIME, not a disabled state.
            settings.sort_option = UserSettings.SORT_LEAGUE_NAMES;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            refreshCheckSort();
        };
        sort_1.setOnClickListener(onListener);
        txt_sort_1.setOnClickListener(onListener);

        View.OnClickListener offListener = view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.sort_option = UserSettings.SORT_GAMES_TIME;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            refreshCheckSort();
        };
        sort_2.setOnClickListener(offListener);
        txt_sort_2.setOnClickListener(offListener);
    }

    private void refreshCheckSort() {
        UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
        unselectSortOptions();
        // Any sort value other than SORT_LEAGUE_NAMES checks sort_2, so some option is always
        // checked in this group.
        if (settings.sort_option == UserSettings.SORT_LEAGUE_NAMES)
            sort_1.setImageResource(R.drawable.checked_1);
        else
            sort_2.setImageResource(R.drawable.checked_1);
    }

    private void unselectSortOptions() {
        sort_1.setImageResource(R.drawable.unchecked_1);
        sort_2.setImageResource(R.drawable.unchecked_1);
    }

    private void unselectNotifSettings() {
        notif_off.setImageResource(R.drawable.unchecked_1);
        notif_on.setImageResource(R.drawable.unchecked_1);
        // Both notification labels get the same font from assets on every refresh; the selected
        // label is not styled differently here.
        txt_notif_off.setTypeface(TTFaces.getFont
                (getBaseActivity(), "fonts/Campton Book.ttf"));
        txt_notif_on.setTypeface(TTFaces.getFont
                (getBaseActivity(), "fonts/Campton Book.ttf"));
    }

    private void initPredictionDisplay() {
        prediction_1 = rootView.findViewById(R.id.prediction_1);
        prediction_2 = rootView.findViewById(R.id.prediction_2);
        prediction_3 = rootView.findViewById(R.id.prediction_3);
        prediction_4 = rootView.findViewById(R.id.prediction_4);

        txt_prediction_1 = rootView.findViewById(R.id.txt_prediction_1);
        txt_prediction_2 = rootView.findViewById(R.id.txt_prediction_2);
        txt_prediction_3 = rootView.findViewById(R.id.txt_prediction_3);
        txt_prediction_4 = rootView.findViewById(R.id.txt_prediction_4);
        refreshCheckPrediction();

        // One listener per prediction constant, each following the same read, change, save and
        // refresh cycle; the image and label of a row share one listener.
        View.OnClickListener one = view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.prediction_option = UserSettings.PREDICTION_1_X_2;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            refreshCheckPrediction();
        };

        View.OnClickListener two = view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.prediction_option = UserSettings.PREDICTION_1X_X2_12;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            refreshCheckPrediction();
        };

        View.OnClickListener three = view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.prediction_option = UserSettings.PREDICTION_GG_NGG;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            refreshCheckPrediction();
        };

        View.OnClickListener four = view -> {
            UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
            settings.prediction_option = UserSettings.PREDICTION_O25_U25;
            SharedPrefsHandler.saveUserSettings(settings.toJSON(), getActivity());
            refreshCheckPrediction();
        };

        prediction_1.setOnClickListener(one);
        txt_prediction_1.setOnClickListener(one);

        prediction_2.setOnClickListener(two);
        txt_prediction_2.setOnClickListener(two);

        prediction_3.setOnClickListener(three);
        txt_prediction_3.setOnClickListener(three);

        prediction_4.setOnClickListener(four);
        txt_prediction_4.setOnClickListener(four);
    }

    private void refreshCheckPrediction() {
        UserSettings settings = SharedPrefsHandler.getUserSettings(getActivity());
        unselectPredictionOptions();
        // A prediction_option matching none of the four cases leaves every option unchecked,
        // unlike the two-way groups above.
        switch (settings.prediction_option) {
            case UserSettings.PREDICTION_1_X_2:
                prediction_1.setImageResource(R.drawable.checked_1);
                break;
            case UserSettings.PREDICTION_1X_X2_12:
                prediction_2.setImageResource(R.drawable.checked_1);
                break;
            case UserSettings.PREDICTION_GG_NGG:
                prediction_3.setImageResource(R.drawable.checked_1);
                break;
            case UserSettings.PREDICTION_O25_U25:
                prediction_4.setImageResource(R.drawable.checked_1);
                break;
        }
    }

    private void unselectPredictionOptions() {
        prediction_1.setImageResource(R.drawable.unchecked_1);
        prediction_2.setImageResource(R.drawable.unchecked_1);
        prediction_3.setImageResource(R.drawable.unchecked_1);
        prediction_4.setImageResource(R.drawable.unchecked_1);
    }

    @Override
    public void onDestroy() {
        // Posted on every destroy, whether or not any option was changed, before the superclass
        // teardown.
        EventBus.getDefault().post(new AppSettingsChangeEvent());
        super.onDestroy();
    }
}

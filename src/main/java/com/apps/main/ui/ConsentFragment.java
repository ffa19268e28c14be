/*
 * Shows an ad-consent screen made of a WebView with the consent text, two selectable rows that
 * store the "npa" preference as "0" or "1", and exit and continue buttons. onActivityCreated first
 * wires the rows and buttons, then loads the page. Each row writes the preference, posts a
 * MenuCheckChangeEvent and redraws both check marks from storage. Continue stores a per-package
 * consent flag, removes the fragment and calls back through listeners. While the WebView is on the
 * privacy page, both buttons are hidden.
 */
package com.apps.main.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.apps.main.R;
import com.apps.main.sdk.helpers.AdsConsentWrapper;
import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseFragment;
import com.apps.main.storage.events.MenuCheckChangeEvent;
import com.apps.main.storage.events.TermsCheckChangeEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ConsentFragment extends BaseFragment {


    ImageView img_ads_no;
    ImageView img_ads_yes;
    /**
     * Receiver of the consent-saved callback. The continue handler calls it directly, so the host
     * must assign it before the user can tap continue.
     */
    public AdsConsentWrapper.AdsConsentWrapperResponse listeners;
    View parent_ads_no;
    View parent_ads_yes;
    View parent_notifications;
    /**
     * Set to true while the WebView shows the pp_back.html page. refreshButtons reads it to hide
     * or show both buttons.
     */
    boolean isInsidePP = false;
    /**
     * Looked up on the first refreshButtons call and kept, so later calls skip the view search.
     */
    View mAcceptView=null;
    View mExitView=null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // rootView is inherited from BaseFragment, and every later lookup in this class reads it,
        // so it must be assigned here.
        rootView = inflater.inflate(R.layout.z_sy_fragment_consent_w, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initActions runs first, so a stored "npa" value exists before refreshInterface or any
        // other reader asks for it.
        initActions();
        initTermsText();
    }

    private void initTermsText() {
        isInsidePP=false;
        final WebView mWebv = rootView.findViewById(R.id.web);
        mWebv.loadUrl("https://consent.example/clients/main/apps/app/ad.html");
        mWebv.setWebViewClient(new WebViewClient() {
            // Every link is intercepted and true is returned, so the WebView never follows a link
            // by itself. A URL containing pp_back.html loads that page and hides the buttons. One
            // containing back.action reloads the consent page and shows them again. Any other link
            // does nothing.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.contains("pp_back.html")){
                    view.loadUrl("https://consent.example/clients/main/apps/app/pp_back.html");
                    isInsidePP = true;
                    refreshButtons();
                }else if(url.contains("back.action")){
                    view.loadUrl("https://consent.example/clients/main/apps/app/ad.html");
                    isInsidePP = false;
                    refreshButtons();
                }
                    return true;

            }
        });
    }

    private void refreshButtons() {
        // The views are found once; refreshButtons is only reached from the WebView client, after
        // rootView is set.
        if(mAcceptView==null || mExitView==null){
            mAcceptView = rootView.findViewById(R.id.bt_continue);
            mExitView = rootView.findViewById(R.id.bt_exit);
        }
        if(isInsidePP){
            mAcceptView.setVisibility(View.INVISIBLE);
            mExitView.setVisibility(View.INVISIBLE);
        }else{
            mAcceptView.setVisibility(View.VISIBLE);
            mExitView.setVisibility(View.VISIBLE);
        }
    }

    private void initActions() {
        // personalized ads unless a choice is stored already (the screen is built again on recreate)
        if (GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity()).isEmpty())
            GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());
        parent_notifications = rootView.findViewById(R.id.parent_notifications);
        parent_ads_no = rootView.findViewById(R.id.parent_ads_no);
        parent_ads_yes = rootView.findViewById(R.id.parent_ads_yes);
        img_ads_no = rootView.findViewById(R.id.img_ads_no);
        img_ads_yes = rootView.findViewById(R.id.img_ads_yes);

        // Stores "0", the value refreshInterface draws as the yes row. The event lets any
        // subscriber update its own state before this screen redraws.
        parent_ads_yes.setOnClickListener(view -> {
            GlobalSingleton.setStringPersistant("0", "npa", GlobalSingleton.getInstance().getActivity());
            sendGlobalChangeEvent();
            refreshInterface();
        });
        // Stores "1", which refreshInterface draws as the no row.
        parent_ads_no.setOnClickListener(view -> {
            GlobalSingleton.setStringPersistant("1", "npa", GlobalSingleton.getInstance().getActivity());
            sendGlobalChangeEvent();
            refreshInterface();
        });
        // Draws the initial check mark from the value guaranteed to be stored above.
        refreshInterface();

        rootView.findViewById(R.id.bt_exit).setOnClickListener(view -> {
            // Finishes the whole host activity, not just this fragment.
            getActivity().finish();
        });

        rootView.findViewById(R.id.bt_continue).setOnClickListener(view -> {
            // The key is "consent" followed by the package name, so the flag is kept per app
            // package. It is written before the fragment is removed and before the callback fires.
            GlobalSingleton.setIntPersistant(1, "consent" + GlobalSingleton.getInstance().getActivity().getPackageName(), GlobalSingleton.getInstance().getActivity());
            clearFragmentByTag("FRAGMENT_CONSENT");
            listeners.onAdsConsentWasSaved();
        });

    }

    private void refreshInterface() {
        // The read defaults to "0", and the comparison ignores case. Only "0" checks the yes row;
        // any other value, for example "1", checks the no row.
        if ("0".equalsIgnoreCase(GlobalSingleton.getStringPersistant("npa", GlobalSingleton.getInstance().getActivity(), "0"))) {
            img_ads_yes.setImageResource(R.drawable.round_white);
            img_ads_no.setImageDrawable(null);
        } else {
            img_ads_yes.setImageDrawable(null);
            img_ads_no.setImageResource(R.drawable.round_white);
        }
    }

    private void sendGlobalChangeEvent() {
        // Carries no data; receivers must re-read the stored preference themselves.
        EventBus.getDefault().post(new MenuCheckChangeEvent());
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TermsCheckChangeEvent event) {
        refreshInterface();
    }
}

/*
 * Decides whether to show the ad consent screen: when the persisted int stored under "consent"
 * plus the package name is 0 it adds a ConsentFragment tagged FRAGMENT_CONSENT carrying the
 * listener, otherwise it calls onAdsConsentWasSaved immediately.
 */
package com.apps.main.sdk.helpers;

import com.apps.main.sdk.singleton.GlobalSingleton;
import com.apps.main.sdk.ui.base.BaseActivity;
import com.apps.main.ui.ConsentFragment;
import com.google.ads.consent.ConsentForm;

public class AdsConsentWrapper {

    private static ConsentForm form = null;

    public static void initAdsConsent(BaseActivity baseActivity, String privacyPolicyUrl, AdsConsentWrapperResponse listeners) {

        if (GlobalSingleton.getIntPersistant("consent" + baseActivity.getPackageName(), baseActivity) == 0) {
            ConsentFragment consentFragment = new ConsentFragment();
            consentFragment.listeners = listeners;
            baseActivity.addFragmentWithTag(consentFragment, "FRAGMENT_CONSENT");
        }else{
            listeners.onAdsConsentWasSaved();
        }

    }

    public interface AdsConsentWrapperResponse{
        public void onAdsConsentWasSaved();
    }


}

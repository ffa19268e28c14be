/*
 * Shared configuration: server endpoints, the name of the preferences file, preference keys,
 * remote product ids and ad unit ids. PREFS_NAME names the SharedPreferences file that
 * SharedPrefsHandler and AppUpdateHelper both use, so changing it leaves earlier saved data behind
 * in the old file.
 */
package com.apps.main.sdk.constants;

public class Constants {

    public static final String API_URL = "https://tips-api.example/clients/main/apps/app/appApi_client.php";
    public static final String API_URL_VIP_GAMES = "https://tips-api.example/clients/main/apps/app/vip_games.php";
    public static final String API_URL_VIP = "https://tips-api.example/clients/main/apps/app/purchase_api_v1.php";
    public static final String PREFS_NAME = "brthrth";
    public static final String PP_URL = "https://tips-api.example/clients/main/apps/app//pp.html";
    public static final String SOFA_LINK = "";
    public static final String KEY_RATE = "hrthynhfgd";
    public static final String key_rate_count = "nfghnmfgth";
    /**
     * Same values as the product id constants in SharedPrefsHandler.
     */
    public static final int REMOTE_PRODUCTID_NOADS = 20;
    public static final int REMOTE_PRODUCTID_PROTIPS = 21;
    public static final int DELTA_TOUCHES_ADS = 2;




    // BEGIN GOOGLE ADS
    private static final String TEST_APP = "ca-app-pub-3940256099942544~3347511713";
    /**
     * Test ad unit ids, private and not returned by the getters.
     */
    private static final String TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";
    private static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private static final String TEST_REWARDED_VIDEO = "ca-app-pub-3940256099942544/5224354917";

    private static final String BANNER = "YOUR_BANNER_AD_UNIT_ID";
    private static final String INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String REWARDED_VIDEO = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";

    /**
     * The getters return the non-test BANNER, INTERSTITIAL and REWARDED_VIDEO values.
     */
    public static final String getBanner(){
        return BANNER;
    }

    public static final String getInterstitial(){
        return INTERSTITIAL;
    }

    public static final String getRewardedVideo(){
        return REWARDED_VIDEO;
    }
    // END GOOGLE ADS
}

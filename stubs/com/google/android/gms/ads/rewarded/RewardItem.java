// Stand-in for Google Mobile Ads' RewardItem (an ad service, not rebuilt): the app reads nothing from it.
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}

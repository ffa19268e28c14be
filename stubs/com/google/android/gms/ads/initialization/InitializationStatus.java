// Stand-in for Google Mobile Ads' InitializationStatus (an ad service, not rebuilt): the app reads nothing from it.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}

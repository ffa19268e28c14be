// Stand-in for Google Play services' GoogleApiAvailability (the device's Play services): available, unless a
// test itself takes them away (a device without Play services).
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static boolean missingForTest;

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    // For tests only: a device with (false) or without (true) Play services.
    public static void setMissingForTest(boolean missing) {
        missingForTest = missing;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return missingForTest ? ConnectionResult.SERVICE_MISSING : ConnectionResult.SUCCESS;
    }
}

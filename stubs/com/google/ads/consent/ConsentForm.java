// Stand-in for the Google consent SDK's ConsentForm (a consent service): the app only declares a field of it.
package com.google.ads.consent;

public class ConsentForm {
}

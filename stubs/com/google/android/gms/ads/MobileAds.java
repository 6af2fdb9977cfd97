// Stand-in for the Google Mobile Ads SDK's entry point (the class the app calls to initialise the
// SDK with its app id). The real SDK is not available in this build, so initialising does nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    private MobileAds() {
    }

    /**
     * Initialises the ad SDK for the given app id. The stand-in has no service to contact, so the
     * call is accepted and ignored.
     */
    public static void initialize(Context context, String appId) {
    }

}

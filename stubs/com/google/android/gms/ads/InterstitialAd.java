// Stand-in for the Google Mobile Ads SDK's interstitial ad. As a stand-in for an ad service it
// never fills: every load reports "no fill" to the listener, and it is never ready to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener listener;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /** Sets the ad unit id. */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Sets the listener that gets the load / show callbacks. */
    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Loads an ad. Nothing ever loads, so the listener is told "no fill". */
    public void loadAd(AdRequest request) {
        AdListener.postNoFill(listener);
    }

    /** Whether an ad is loaded and ready to show; never, for the stand-in. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad; there never is one, so nothing is shown. */
    public void show() {
    }

}

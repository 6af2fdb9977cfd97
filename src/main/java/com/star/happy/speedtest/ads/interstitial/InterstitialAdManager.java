package com.star.happy.speedtest.ads.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.star.happy.speedtest.SpeedApplication;

/**
 * The home page's top-right interstitial, opened from the speed page's gift icon. The ad is loaded
 * on the application context, so a loaded ad does not keep an activity alive.
 */
public class InterstitialAdManager {

    private static final String AD_UNIT_ID = "YOUR_HOME_INTERSTITIAL_AD_UNIT_ID";

    private volatile static InterstitialAdManager instance;

    private InterstitialAd interstitialAd;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (InterstitialAdManager.class) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * Requests an ad unless one is already loaded. The same ad object is reused until it is
     * closed.
     */
    public void loadInterstitialAd() {
        if (interstitialAd == null) {
            final InterstitialAd ad = new InterstitialAd(SpeedApplication.getAppContext());
            ad.setAdUnitId(AD_UNIT_ID);
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // A shown ad cannot be shown again, so the next load builds a new one.
                    if (interstitialAd == ad) {
                        interstitialAd = null;
                    }
                }
            });
            interstitialAd = ad;
        }
        if (!interstitialAd.isLoaded()) {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Shows the ad only once it has loaded; otherwise nothing happens. The activity is not used,
     * since the ad was built on the application context.
     */
    public void showInterstitialAd(Activity activity) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }
}

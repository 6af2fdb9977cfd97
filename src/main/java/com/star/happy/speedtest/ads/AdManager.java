/*
 * Caches AdMob interstitial and native ads per ad unit ID, retries failed loads and logs show and
 * click events to Firebase. getInstance returns a lazily created singleton, and init starts
 * MobileAds. getInterstitialAd and loadNativeAd hand back a cached ad or start a load, and the SDK
 * listeners fill the cache on success. The listeners also keep per-unit failure counts to cap
 * retries and evict an ad once it is clicked. The maps are plain HashMaps, written both by callers
 * and by those listener callbacks.
 */
package com.star.happy.speedtest.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.star.happy.speedtest.SpeedApplication;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;

import java.util.HashMap;
import java.util.Map;

public class AdManager {

    /**
     * loadNativeAd calls this right away for a cached ad, or later from the SDK listener once a
     * load succeeds.
     */
    public interface NativeAdCallback {
        void onAdLoaded(NativeAd ad);
    }

    private static AdManager instance = null;

    /**
     * disabled is set true and never cleared in this class. Every public method therefore returns
     * early, and getInterstitialAd returns null.
     */
    private boolean disabled = true;
    /**
     * All four maps are keyed by ad unit ID. A cached interstitial or native ad is reused until it
     * is clicked.
     */
    private Map<String, InterstitialAd> interstitialAds = new HashMap<>();
    private Map<String, NativeAd> nativeAds = new HashMap<>();
    /**
     * Retry counters per ad unit. A missing key counts as 0, and a successful load writes 0 back.
     */
    private Map<String, Integer> interstitialFailCounts = new HashMap<>();
    private Map<String, Integer> nativeFailCounts = new HashMap<>();

    /**
     * Creates the one instance on first use. The second null check inside the lock keeps two
     * threads that both saw null from each building one.
     */
    public static AdManager getInstance() {
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    private AdManager() {
        disabled = true;
    }

    public void init() {
        if (disabled) {
            return;
        }
        MobileAds.initialize(SpeedApplication.getAppContext(), "YOUR_ADMOB_APP_ID");
    }

    public boolean isDisabled() {
        return disabled;
    }

    /**
     * Starts loading right away and returns the ad before it has loaded. The ad enters
     * interstitialAds only from onAdLoaded, so until then callers get a not-yet-ready ad.
     */
    private InterstitialAd createInterstitialAd(Context context, final String adUnitId) {
        final InterstitialAd interstitial = new InterstitialAd(context.getApplicationContext());
        interstitial.setAdUnitId(adUnitId);
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Caching the interstitial here also resets its retry count to 0.
                interstitialAds.put(adUnitId, interstitial);
                interstitialFailCounts.put(adUnitId, 0);
            }

            @Override
            public void onAdOpened() {
                trackEvent(adUnitId, "ad_show");
            }

            @Override
            public void onAdClosed() {
                // Reloading after close leaves the same cached object ready with a fresh ad for
                // its next show.
                if (interstitial != null) {
                    interstitial.loadAd(new AdRequest.Builder().build());
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCd) {
                // Re-requests at most 3 times per ad unit. Counts 0, 1 and 2 retry, and the call
                // after that stops. The count is reset by onAdLoaded() or clearFailCounts.
                Integer count = interstitialFailCounts.get(adUnitId);
                if (count == null) {
                    count = 0;
                }
                // The new count is stored after loadAd is issued. For example, a unit with no
                // entry retries and stores 1, then 2, then 3, and the fourth failure issues
                // nothing.
                if (interstitial != null && count < 3) {
                    interstitial.loadAd(new AdRequest.Builder().build());
                    interstitialFailCounts.put(adUnitId, ++count);
                }
            }

            @Override
            public void onAdClicked() {
                // A clicked interstitial is dropped from the cache, so the next getInterstitialAd
                // builds a new one.
                interstitialAds.remove(adUnitId);
                trackEvent(adUnitId, "ad_click");
            }
        });
        interstitial.loadAd(new AdRequest.Builder().build());
        return interstitial;
    }

    public InterstitialAd getInterstitialAd(Context context, String adUnitId) {
        if (disabled) {
            return null;
        }
        // On a cache miss a new ad is built on every call until one finishes loading, so two calls
        // made before the first load completes create two separate ads.
        InterstitialAd ad = interstitialAds.get(adUnitId);
        // The interstitial is built on the application context, so a cached ad does not hold on to
        // the calling Activity.
        return ad == null ? createInterstitialAd(context.getApplicationContext(), adUnitId) : ad;
    }

    public void preloadNativeAd(Context context, String adUnitId) {
        if (disabled) {
            return;
        }
        // Only fills an empty cache slot. An already cached ad is left alone and no request is
        // made.
        NativeAd ad = nativeAds.get(adUnitId);
        if (ad == null) {
            loadNativeAd(context, adUnitId, null);
        }
    }

    public void loadNativeAd(final Context context, final String adUnitId,
            final NativeAdCallback callback) {
        if (disabled) {
            return;
        }
        // A cached native ad goes straight to the callback with no new request.
        // preloadNativeAd passes a null callback only to fill the cache.
        if (nativeAds.get(adUnitId) != null) {
            if (callback != null) {
                callback.onAdLoaded(nativeAds.get(adUnitId));
            }
            return;
        }
        // The loader is built on the application context, like the interstitial, so no Activity is
        // captured by the cached ad.
        AdLoader.Builder builder = new AdLoader.Builder(
                context.getApplicationContext(), adUnitId);

        // Both native formats are requested. Whichever one arrives is cached, resets the unit's
        // failure count and is passed to the callback if there is one.
        builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                nativeAds.put(adUnitId, ad);
                nativeFailCounts.put(adUnitId, 0);
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }
        });
        builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                nativeAds.put(adUnitId, ad);
                nativeFailCounts.put(adUnitId, 0);
                if (callback != null) {
                    callback.onAdLoaded(ad);
                }
            }
        });

        AdListener adListener = new AdListener() {
            @Override
            public void onAdOpened() {
                trackEvent(adUnitId, "ad_show");
            }

            @Override
            public void onAdFailedToLoad(int errorCd) {
                // A retry calls loadNativeAd again, which builds a new AdLoader and listener. The
                // count lives in nativeFailCounts, so the limit of 3 retries applies across those
                // loaders until a success or clearFailCounts resets it.
                Integer count = nativeFailCounts.get(adUnitId);
                if (count == null) {
                    count = 0;
                }
                if (count < 3) {
                    // The recursive call returns at once without a request if a native ad for this
                    // unit got cached in the meantime.
                    loadNativeAd(context, adUnitId, callback);
                    nativeFailCounts.put(adUnitId, ++count);
                }
            }

            @Override
            public void onAdClicked() {
                // A clicked native ad is dropped and a replacement is requested at once with the
                // same callback, so that callback can fire again with the new ad.
                nativeAds.remove(adUnitId);
                loadNativeAd(context, adUnitId, callback);
                trackEvent(adUnitId, "ad_click");
            }
        };
        builder.withAdListener(adListener);
        builder.build().loadAd(new AdRequest.Builder().build());
    }

    /**
     * Builds the event name as prevEvent, an underscore, then the unit's label. For example,
     * ad_show plus an unknown unit ID gives ad_show_ with nothing after the underscore.
     */
    private void trackEvent(String adUnitId, String prevEvent) {
        if (disabled) {
            return;
        }
        FirebaseEvents.logEvent(prevEvent + "_" + adNameFor(adUnitId));
    }

    /**
     * Maps known ad unit IDs to readable labels. A null, empty or unrecognised ID gives an empty
     * string.
     */
    private String adNameFor(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return "";
        } else if (adUnitId.equals("YOUR_HOME_INTERSTITIAL_AD_UNIT_ID")) {
            return "首页右上角插屏";
        } else if (adUnitId.equals("YOUR_HOME_NATIVE_AD_UNIT_ID")) {
            return "首页测速原生";
        } else if (adUnitId.equals("")) {
            return "加速插屏";
        } else if (adUnitId.equals("YOUR_BOOST_RESULT_NATIVE_AD_UNIT_ID")) {
            return "加速结果页原生";
        } else if (adUnitId.equals("YOUR_SPEED_RESULT_NATIVE_AD_UNIT_ID")) {
            return "测速结果页原生";
        } else if (adUnitId.equals("")) {
            return "测速插屏";
        }
        return "";
    }

    /**
     * Gives every unit three fresh retries for both ad kinds. Cached ads are not touched.
     */
    public void clearFailCounts() {
        if (interstitialFailCounts != null) {
            interstitialFailCounts.clear();
        }
        if (nativeFailCounts != null) {
            nativeFailCounts.clear();
        }
    }

}

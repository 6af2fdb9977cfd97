// Stand-in for the Google Mobile Ads SDK's native ad loader and its builder. As a stand-in for an
// ad service it never fills: a load reports "no fill" to the listener and no native ad is handed
// to the format listeners.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

    private final AdListener listener;

    private AdLoader(AdListener listener) {
        this.listener = listener;
    }

    /** Loads native ads. Nothing ever loads, so the listener is told "no fill". */
    public void loadAd(AdRequest request) {
        AdListener.postNoFill(listener);
    }

    /** Builder for a loader of one ad unit. */
    public static class Builder {

        private final Context context;
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;
        private AdListener listener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        /** Listener for app-install native ads. */
        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            this.appInstallListener = listener;
            return this;
        }

        /** Listener for content native ads. */
        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            this.contentListener = listener;
            return this;
        }

        /** Listener for load failures, opens and clicks. */
        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(listener);
        }

    }

}

// Stand-in for the Google Mobile Ads SDK's native app-install ad and its load listener.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeAppInstallAd extends NativeAd {

    /** Gets the loaded app-install ad. */
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }

    /** Destroys the ad. */
    public abstract void destroy();

    /** Body text. */
    public abstract CharSequence getBody();

    /** Call to action text. */
    public abstract CharSequence getCallToAction();

    /** Headline. */
    public abstract CharSequence getHeadline();

    /** App icon. */
    public abstract NativeAd.Image getIcon();

    /** Large images. */
    public abstract List<NativeAd.Image> getImages();

}

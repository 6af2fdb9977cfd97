// Stand-in for the Google Mobile Ads SDK's native content ad and its load listener.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class NativeContentAd extends NativeAd {

    /** Gets the loaded content ad. */
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }

    /** Destroys the ad. */
    public abstract void destroy();

    /** Body text. */
    public abstract CharSequence getBody();

    /** Call to action text. */
    public abstract CharSequence getCallToAction();

    /** Headline. */
    public abstract CharSequence getHeadline();

    /** Large images. */
    public abstract List<NativeAd.Image> getImages();

    /** Advertiser logo; may be null. */
    public abstract NativeAd.Image getLogo();

}

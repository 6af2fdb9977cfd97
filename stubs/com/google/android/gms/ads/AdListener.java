// Stand-in for the Google Mobile Ads SDK's ad listener: the callbacks an ad reports its lifecycle
// through. A class, not an interface, so callers override only the callbacks they need.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdListener {

    /** Error code the listener gets when no ad is available. */
    static final int ERROR_CODE_NO_FILL = 3;

    /**
     * Tells listener, if any, that no ad loaded. Posted to the main looper, never made at once:
     * callers start a new load from inside onAdFailedToLoad(int), and an answer made at once
     * would recurse.
     */
    static void postNoFill(final AdListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    /** The ad finished loading. */
    public void onAdLoaded() {
    }

    /** The ad was opened (shown full screen). */
    public void onAdOpened() {
    }

    /** The ad was closed. */
    public void onAdClosed() {
    }

    /** The ad failed to load; errorCode 3 means no ad was available (no fill). */
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClicked() {
    }

}

// Stand-in for the Google Mobile Ads SDK's ad listener: the callbacks an ad reports its lifecycle
// through. A class, not an interface, so callers override only the callbacks they need.
package com.google.android.gms.ads;

public class c_2 {

    /** The ad finished loading. */
    public void T() {
    }

    /** The ad was opened (shown full screen). */
    public void U() {
    }

    /** The ad was closed. */
    public void Q() {
    }

    /** The ad failed to load; errorCode 3 means no ad was available (no fill). */
    public void b(int errorCode) {
    }

    public void onAdClicked() {
    }

}

// Stand-in for the Google Mobile Ads SDK's native ad base type, with its nested image type. The
// stand-in ad service never fills, so no instance is made by the stand-ins themselves.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    /** One image of a native ad. */
    public abstract static class Image {

        /** The image's address. */
        public abstract Uri getUri();

    }

}

// Stand-in for the Google Mobile Ads SDK's ad request, built with its nested builder
// (new AdRequest.Builder().build()). The stand-in's request carries no targeting data.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    /** Builder for a request. */
    public static class Builder {

        public Builder() {
        }

        /** Builds the request. */
        public AdRequest build() {
            return new AdRequest();
        }

    }

}

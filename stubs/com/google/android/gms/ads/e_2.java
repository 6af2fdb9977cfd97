// Stand-in for the Google Mobile Ads SDK's ad request, built with its nested builder
// (new e_2.a_2().a()). The stand-in's request carries no targeting data.
package com.google.android.gms.ads;

public class e_2 {

    private e_2() {
    }

    /** Builder for a request. */
    public static class a_2 {

        public a_2() {
        }

        /** Builds the request. */
        public e_2 a() {
            return new e_2();
        }

    }

}

// Stand-in for the Google Mobile Ads SDK's native ad loader and its builder. As a stand-in for an
// ad service it never fills: a load reports "no fill" to the listener and no native ad is handed
// to the format listeners.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.f_2;
import com.google.android.gms.ads.formats.g_2;

public class d_2 {

    private final c_2 listener;

    private d_2(c_2 listener) {
        this.listener = listener;
    }

    /** Loads native ads. Nothing ever loads, so the listener is told "no fill". */
    public void a(e_2 request) {
        c_2.postNoFill(listener);
    }

    /** Builder for a loader of one ad unit. */
    public static class a_2 {

        private final Context context;
        private final String adUnitId;
        private f_2.a_2 appInstallListener;
        private g_2.a_2 contentListener;
        private c_2 listener;

        public a_2(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        /** Listener for app-install native ads. */
        public a_2 a(f_2.a_2 listener) {
            this.appInstallListener = listener;
            return this;
        }

        /** Listener for content native ads. */
        public a_2 a(g_2.a_2 listener) {
            this.contentListener = listener;
            return this;
        }

        /** Listener for load failures, opens and clicks. */
        public a_2 a(c_2 listener) {
            this.listener = listener;
            return this;
        }

        public d_2 a() {
            return new d_2(listener);
        }

    }

}

// Stand-in for the Google Mobile Ads SDK's native content ad and its load listener.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class g_2 extends b_2 {

    /** Gets the loaded content ad. */
    public interface a_2 {
        void a(g_2 ad);
    }

    /** Destroys the ad. */
    public abstract void b();

    /** Body text. */
    public abstract CharSequence d();

    /** Call to action text. */
    public abstract CharSequence e();

    /** Headline. */
    public abstract CharSequence f();

    /** Large images. */
    public abstract List<b_2.b_3> g();

    /** Advertiser logo; may be null. */
    public abstract b_2.b_3 h();

}

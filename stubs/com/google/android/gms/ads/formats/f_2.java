// Stand-in for the Google Mobile Ads SDK's native app-install ad and its load listener.
package com.google.android.gms.ads.formats;

import java.util.List;

public abstract class f_2 extends b_2 {

    /** Gets the loaded app-install ad. */
    public interface a_2 {
        void a(f_2 ad);
    }

    /** Destroys the ad. */
    public abstract void b();

    /** Body text. */
    public abstract CharSequence c();

    /** Call to action text. */
    public abstract CharSequence d();

    /** Headline. */
    public abstract CharSequence e();

    /** App icon. */
    public abstract b_2.b_3 f();

    /** Large images. */
    public abstract List<b_2.b_3> g();

}

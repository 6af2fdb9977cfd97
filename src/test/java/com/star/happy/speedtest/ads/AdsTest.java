/*
 * Checks the house card that SpeedResultActivity puts in its ad slot: its texts, and that a click
 * opens a speed test on home and closes the host. It also checks that real ads stay off, since
 * home hides its ad container, the interstitial lookup gives null and the native renderer gives
 * null for a null ad.
 */
package com.star.happy.speedtest.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.MainActivityTest;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.speedtest.SpeedResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @Test
    public void houseCardOpensSpeedTestAndFinishesItsHost() {
        SpeedResultActivity host = Robolectric.buildActivity(SpeedResultActivity.class).setup().get();
        // The house card is the first child of ad_container.
        View card = ((ViewGroup) host.findViewById(R.id.ad_container)).getChildAt(0);
        assertEquals(host.getString(R.string.test_your_speed), text(card, R.id.tv_ad_btn_install));
        assertEquals(host.getString(R.string.app_name), text(card, R.id.tv_ad_title));

        // A click opens home with test_speed set and finishes the result screen.
        card.performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("test_speed", false));
        assertTrue(host.isFinishing());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void adsStayDisabled() {
        MainActivity home = MainActivityTest.home(null).get();
        assertEquals(View.GONE, home.findViewById(R.id.fl_ad_container).getVisibility());
        assertNull(AdManager.getInstance().getInterstitialAd(home, "YOUR_ADMOB_BANNER_UNIT_ID"));
        assertNull(new NativeAdRenderer(home, R.layout.intall_native_ad_layout,
                R.layout.content_native_ad_layout).render(null));
    }
}

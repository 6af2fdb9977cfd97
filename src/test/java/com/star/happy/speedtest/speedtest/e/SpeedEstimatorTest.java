/*
 * Checks SpeedEstimator.getSpeedList against the network type: on EDGE it returns 26 values, while
 * 3G, LTE, 5G and Wi-Fi each return null.
 */
package com.star.happy.speedtest.speedtest.e;

import static org.junit.Assert.*;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.star.happy.speedtest.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedEstimatorTest {

    @Test
    public void onlyTwoGetsACurveAroundItsSeed() {
        TestEnv.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        List<Double> curve = SpeedEstimator.getSpeedList();
        assertEquals(26, curve.size());
        // The last value is taken as the seed. It must lie in [25000, 30000), and every value must
        // be within 5% of it. For example, a seed of 26000 accepts 24700 to 27300.
        double seed = curve.get(25);
        assertTrue(seed >= 25000 && seed < 30000);
        for (double s : curve) assertEquals(seed, s, seed * 0.05);

        int[] others = {TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_NR};
        for (int subtype : others) {
            TestEnv.connect(ConnectivityManager.TYPE_MOBILE, subtype);
            assertNull(SpeedEstimator.getSpeedList());
        }
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
        assertNull(SpeedEstimator.getSpeedList());
    }
}

/*
 * Tests SignalActivity's strength readout for Wi-Fi, for no connection and for cellular. open sets
 * the rssi on the shared WifiInfo and builds the activity. level changes the rssi and idles for
 * 500 ms, so the activity's next poll picks it up, which means it re-reads the signal at least
 * that often.
 */
package com.star.happy.speedtest.toolbox.signal;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.view.HelpDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SignalActivityTest {
    /**
     * The WifiManager shadow returns this single object, so rssi changes made by level reach the
     * running activity.
     */
    private final WifiInfo info = ShadowWifiInfo.newInstance();
    private SignalActivity a;

    private void open(int rssi) {
        shadowOf(info).setRssi(rssi);
        WifiManager wm = (WifiManager) TestEnv.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(info);
        a = Robolectric.buildActivity(SignalActivity.class).setup().get();
        TestEnv.idle(0);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The strength text after the next poll sees this Wi-Fi rssi. */
    private String level(int rssi) {
        shadowOf(info).setRssi(rssi);
        TestEnv.idle(500);
        return text(R.id.tv_result);
    }

    @Test
    public void wifiStrengthPolledWithHelpAndSpeedTest() {
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
        open(-50);
        assertEquals(a.getString(R.string.signal_strength_good), text(R.id.tv_result));
        // At −50 the ring's fraction is 0.75. It is read from the view's field by reflection, so
        // renaming that field breaks this check.
        float ring = ReflectionHelpers.getField(a.findViewById(R.id.view_circle_progress), "fraction");
        assertEquals(0.75f, ring, 0.001f);
        assertEquals(a.getString(R.string.signal_strength_strong), level(-20));

        a.findViewById(R.id.iv_help).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
        // The speed-test button opens MainActivity with test_speed and finishes this screen.
        a.findViewById(R.id.tv_btn_speed_test).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("test_speed", false));
        assertTrue(a.isFinishing());
    }

    @Test
    public void noNetworkThenNoPermissionPanelThenCellStrength() {
        TestEnv.offline();
        open(-50);
        // With no network, the enable button stays hidden.
        assertEquals(a.getString(R.string.no_net), text(R.id.tv_no_net_text));
        assertEquals(View.GONE, a.findViewById(R.id.tv_enable).getVisibility());

        // On mobile the panel says it is not Wi-Fi and shows the enable button, which requests
        // fine location.
        TestEnv.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        TestEnv.idle(500);
        assertEquals(a.getString(R.string.not_wifi), text(R.id.tv_no_net_text));
        View enable = a.findViewById(R.id.tv_enable);
        assertEquals(View.VISIBLE, enable.getVisibility());
        enable.performClick();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(ACCESS_FINE_LOCATION));

        // With permission granted and LTE RSRP at −90, one poll later the panel has been removed
        // from the layout entirely and the level reads medium.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(
                SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.singletonList(
                        CellSignalStrengthLteBuilder.newBuilder().setRsrp(-90).build())).build());
        TestEnv.idle(500);
        assertNull(a.findViewById(R.id.tv_no_net_text));
        assertEquals(a.getString(R.string.signal_strength_medium), text(R.id.tv_result));
    }

    @Test
    public void levelBoundariesAreExclusive() {
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
        open(-50);
        // Each boundary value falls into the weaker level: −30 is good rather than strong, −67 is
        // medium, and −102 is weak.
        int[] rssi = {-29, -30, -66, -67, -101, -102};
        int[] shown = {R.string.signal_strength_strong, R.string.signal_strength_good,
                R.string.signal_strength_good, R.string.signal_strength_medium,
                R.string.signal_strength_medium, R.string.signal_strength_weak};
        for (int i = 0; i < rssi.length; i++) {
            assertEquals("rssi " + rssi[i], a.getString(shown[i]), level(rssi[i]));
        }
    }
}

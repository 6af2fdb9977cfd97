/*
 * Checks how NetUtils turns the active connection into a numeric type and a display name,
 * switching the emulated connection with TestEnv between assertions.
 */
package com.star.happy.speedtest.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.netmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {
    /**
     * The test application context, shared by every call below.
     */
    private final Context app = TestEnv.app();

    /**
     * Switches the emulated active connection, then reads back the type NetUtils reports for it.
     */
    private int typeOn(int type, int subtype) {
        TestEnv.connect(type, subtype);
        return NetUtils.getNetworkType(app);
    }

    @Test
    public void networkTypeByConnectionAndMobileGeneration() {
        TestEnv.offline();
        // The codes checked here are 99 offline, 1 for Wi-Fi, 2 for EDGE and GSM, 3 for HSPA+, 4
        // for LTE, and 0 for NR and for Ethernet.
        assertEquals(99, NetUtils.getNetworkType(app));
        assertEquals(1, typeOn(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(2, typeOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals(2, typeOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GSM));
        assertEquals(3, typeOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPAP));
        assertEquals(4, typeOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(0, typeOn(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_NR));
        assertEquals(0, typeOn(ConnectivityManager.TYPE_ETHERNET, 0));
    }

    @Test
    public void networkNameIsTheBareSsidOrMobileOrEmpty() {
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        WifiManager manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setConnectionInfo(wifi);
        // Before an SSID is set, the shadow WifiInfo reports "<unknown ssid>", and the name comes
        // back unchanged.
        assertEquals("<unknown ssid>", NetUtils.getNetworkName(app));
        shadowOf(wifi).setSSID("Home");
        // A set SSID comes back as plain text without surrounding quotes.
        assertEquals("Home", NetUtils.getNetworkName(app));
        TestEnv.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        // A mobile connection is named by the mobile_net string resource; offline gives an empty
        // string.
        assertEquals(app.getString(R.string.mobile_net), NetUtils.getNetworkName(app));
        TestEnv.offline();
        assertEquals("", NetUtils.getNetworkName(app));
    }
}

/*
 * Checks WifiConnector.connectWifi against the shadow WifiManager for three cases: a saved
 * network, an unsaved one with no password, and a configuration the manager refuses. It also
 * checks WifiConnector.isEncrypted on capability strings.
 */
package com.star.happy.speedtest.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Pair;

import com.star.happy.speedtest.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WifiConnectorTest {
    private final WifiManager wm = (WifiManager) TestEnv.app().getSystemService(Context.WIFI_SERVICE);
    /**
     * Counts calls to the not-saved callback within one test.
     */
    private int notSaved;

    /** The id of the network last enabled, -1 if none. */
    private int connect(String ssid, String password) {
        // The callback passed here increments notSaved.
        WifiConnector.connectWifi(TestEnv.app(), wm, ssid, password, () -> notSaved++);
        Pair<Integer, Boolean> last = shadowOf(wm).getLastEnabledNetwork();
        return last == null ? -1 : last.first;
    }

    @Test
    public void savedNetworkIsEnabledUnsavedCallsBackRefusedConfigIsNotEnabled() {
        WifiConfiguration plain = new WifiConfiguration();
        plain.SSID = "Lab";
        wm.addNetwork(plain);
        // The first network added gets id 0. A saved SSID with no password is enabled straight
        // away, with the boolean flag set to true.
        assertEquals(0, connect("Lab", null));
        assertTrue(shadowOf(wm).getLastEnabledNetwork().second);
        assertEquals(0, notSaved);

        // "Cafe" is unsaved and has no password, so the callback fires and nothing new is enabled;
        // id 0 remains the last enabled.
        assertEquals(0, connect("Cafe", null));
        // A null callback is accepted: the count stays at 1 and no network is added.
        WifiConnector.connectWifi(TestEnv.app(), wm, "Cafe", null, null);
        assertEquals(1, notSaved);
        assertEquals(1, wm.getConfiguredNetworks().size());

        shadowOf(wm).setAddNetworkFailure();
        // With addNetwork set to fail, a password is supplied but nothing is enabled, so the last
        // enabled id is still 0.
        assertEquals(0, connect("Cafe", "secret"));
    }

    @Test
    public void encryptedWhenCapabilitiesNameAnySecurity() {
        // Null and an open "[ESS]" are not encrypted. Lowercase "[wep]" passing shows the match
        // ignores case.
        assertFalse(WifiConnector.isEncrypted(null));
        assertFalse(WifiConnector.isEncrypted("[ESS]"));
        for (String caps : new String[]{"[wep]", "[RSN-PSK-CCMP]", "[RSN-EAP-CCMP]", "[RSN-SAE-CCMP]",
                "[WPA-TKIP]"}) {
            assertTrue(caps, WifiConnector.isEncrypted(caps));
        }
    }
}

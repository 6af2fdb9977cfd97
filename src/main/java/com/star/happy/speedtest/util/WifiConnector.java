package com.star.happy.speedtest.util;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;
import java.util.Locale;

/**
 * Joins Wi-Fi networks through WifiManager's configured-network API.
 */
public class WifiConnector {

    /**
     * Called when connectWifi is given no password and no configuration of the SSID is saved, so
     * the caller can retry with a password (or "" for an open network).
     */
    public interface NotSavedCallback {
        void onNotSaved();
    }

    private WifiConnector() {
    }

    /**
     * A null password enables the saved configuration of ssid, or calls callback (which may be
     * null) when none is saved. "" adds an open configuration and a non-empty password a WPA-PSK
     * one; either is then enabled.
     */
    public static void connectWifi(Context context, WifiManager wifiManager, String ssid,
            String password, NotSavedCallback callback) {
        if (password == null) {
            WifiConfiguration saved = findSavedConfiguration(wifiManager, ssid);
            if (saved != null) {
                enable(wifiManager, saved.networkId);
            } else if (callback != null) {
                callback.onNotSaved();
            }
            return;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = quote(ssid);
        if (password.isEmpty()) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = quote(password);
        }
        int netId = wifiManager.addNetwork(config);
        // addNetwork returns -1 when the configuration is refused.
        if (netId != -1) {
            enable(wifiManager, netId);
        }
    }

    /**
     * True when the scan capabilities name any security: WEP, WPA/PSK, EAP (enterprise) or SAE
     * (WPA3). Null and open networks (e.g. "[ESS]") are false.
     */
    public static boolean isEncrypted(String capabilities) {
        if (capabilities == null) {
            return false;
        }
        String caps = capabilities.toUpperCase(Locale.US);
        return caps.contains("WEP") || caps.contains("WPA") || caps.contains("PSK")
                || caps.contains("EAP") || caps.contains("SAE");
    }

    private static WifiConfiguration findSavedConfiguration(WifiManager wifiManager, String ssid) {
        if (ssid == null) {
            return null;
        }
        // Null while Wi-Fi is off, and empty for apps on Android 10 and later.
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs == null) {
            return null;
        }
        // Saved SSIDs are normally stored quoted, but the plain form is accepted too.
        String quoted = quote(ssid);
        for (WifiConfiguration config : configs) {
            if (quoted.equals(config.SSID) || ssid.equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    private static void enable(WifiManager wifiManager, int netId) {
        // true disables the other networks, so the device switches to this one.
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
    }

    private static String quote(String s) {
        return "\"" + s + "\"";
    }
}

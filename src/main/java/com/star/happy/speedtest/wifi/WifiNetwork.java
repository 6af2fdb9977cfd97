/*
 * Data item for one list row: either a scanned network with its SSID, security capabilities and
 * group, or a title placeholder made with a negative group.
 */
package com.star.happy.speedtest.wifi;

import android.net.wifi.ScanResult;

public class WifiNetwork {
    public String ssid;
    // 1: saved, 2: needs a password, 3: open; -3, -2 and -1 are the matching group titles
    public int group = 3;
    public String capabilities;

    public static WifiNetwork fromScanResult(ScanResult scanResult) {
        WifiNetwork network = new WifiNetwork();
        network.ssid = scanResult.SSID;
        network.capabilities = scanResult.capabilities;
        return network;
    }

    public WifiNetwork() {

    }

    public WifiNetwork(int group) {
        this.group = group;
    }

    /**
     * True only for the three title groups, which the adapter uses as header view types.
     */
    public static boolean isTitleGroup(int group) {
        return group == -3
            || group == -2
            || group == -1;
    }
}

/*
 * Takes the text entered in a password dialog for one network and, when it is not empty, starts a
 * connection to that network's SSID through the fragment's WifiManager.
 */
package com.star.happy.speedtest.wifi;

import android.text.TextUtils;

import com.star.happy.speedtest.util.WifiConnector;
import com.star.happy.speedtest.view.PasswordDialog;

class PasswordConnectListener implements PasswordDialog.PasswordListener {
    final WifiNetwork network;
    final WifiListFragment fragment;

    PasswordConnectListener(WifiListFragment fragment, WifiNetwork network) {
        this.fragment = fragment;
        this.network = network;
    }

    @Override
    public void onResult(String password) {
        // Null or empty input starts no connection attempt.
        if (TextUtils.isEmpty(password)) {
            return;
        }
        WifiConnector
            .connectWifi(fragment.getActivity(), fragment.wifiManager,
                    network.ssid, password, null);
    }
}

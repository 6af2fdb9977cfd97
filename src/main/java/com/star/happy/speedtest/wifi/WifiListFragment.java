/*
 * Lists nearby Wi-Fi networks on screen, with the current SSID and an on/off switch, and shows a
 * location-permission prompt when permission is missing. onCreateView wires the views and reads
 * the starting Wi-Fi state. onResume registers a broadcast receiver and loads the list, and
 * onPause unregisters the receiver. buildWifiList turns WifiManager scan results into grouped
 * WifiNetwork items, which WifiListAdapter.updateList receives together with the connection info.
 * Broadcasts update the SSID label and switch, request scans and refresh the list, and taps on a
 * network try to connect, possibly through a password dialog.
 */
package com.star.happy.speedtest.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.LocationPermissionUtils;
import com.star.happy.speedtest.util.WifiConnector;
import com.star.happy.speedtest.view.PasswordDialog;
import com.star.happy.speedtest.view.StarSwitch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class WifiListFragment extends Fragment implements WifiListAdapter.OnItemClickListener,
    View.OnClickListener {
    private View rootView;
    private TextView ssidText;
    private RecyclerView wifiRecyclerView;
    private WifiListAdapter wifiAdapter;
    private FrameLayout noNetContainer;
    private View noNetView;
    private BroadcastReceiver wifiReceiver;
    private StarSwitch wifiSwitch;

    /**
     * Package-visible so PasswordConnectListener can connect with it; set in initWifiState and
     * cleared in onDestroy.
     */
    WifiManager wifiManager;
    /**
     * Time of the last list rebuild in refreshList, in milliseconds since the epoch.
     */
    private long lastScanTime;
    private String noDataText;

    @Override
    public void onDestroy() {
        super.onDestroy();
        wifiReceiver = null;
        wifiManager = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration done in onResume.
        unregisterWifiReceiver(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scan results need location permission, so without it the prompt is shown instead and no
        // receiver is registered.
        if (!hasLocationPermission()) {
            showNoNetView();
            return;
        }
        registerWifiReceiver(getActivity());
        removeNoNetView();
        // Not forced: the list is rebuilt only if it is empty or more than ten minutes old, so a
        // quick return to the screen keeps the current list.
        refreshList(false);
    }

    @Override
    public void onClick(View v) {
        if (getActivity() == null || getActivity().isFinishing()
            || getActivity().isDestroyed()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_refresh:
                if (wifiManager != null) {
                    // When Wi-Fi is off it is switched on first, and a scan is requested only if
                    // that call reports success. The results arrive later through
                    // SCAN_RESULTS_AVAILABLE_ACTION.
                    if (wifiManager.isWifiEnabled()) {
                        wifiManager.startScan();
                    } else {
                        if (wifiManager.setWifiEnabled(true)) {
                            wifiManager.startScan();
                        }
                    }
                }
                break;
            case R.id.tv_enable:
                LocationPermissionUtils.requestLocationPermission(getActivity());
                break;
            default:
                break;
        }
    }

    private void registerWifiReceiver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);

        if (context == null) {
            return;
        }
        // The receiver is built once and reused for every registration in onResume until onDestroy
        // clears it.
        if (wifiReceiver == null) {
            wifiReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) {
                        return;
                    }
                    String action = intent.getAction();
                    if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                        NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);
                        if (networkInfo == null) {
                            return;
                        }
                        // Only a connected state shows an SSID; any other state resets the label
                        // to the no-data text.
                        if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                            String ssid = noDataText;
                            // When the broadcast carries no WifiInfo, the current connection is
                            // queried directly, but only while Wi-Fi is on.
                            if (wifiInfo == null && wifiManager != null
                                && wifiManager.isWifiEnabled()) {
                                wifiInfo = wifiManager.getConnectionInfo();
                            }
                            if (wifiInfo != null) {
                                ssid = wifiInfo.getSSID();
                                if (!TextUtils.isEmpty(ssid)) {
                                    ssid = ssid.replace("\"", "");
                                } else {
                                    ssid = noDataText;
                                }
                            }
                            ssidText.setText(ssid);
                        } else {
                            ssidText.setText(noDataText);
                        }
                        // Forced, so the connected marker and the ordering follow the new
                        // connection at once.
                        refreshList(true);
                    } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
                        if (!hasLocationPermission()) {
                            return;
                        }
                        refreshList(true);
                    } else if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(action)) {
                        if (hasLocationPermission() && wifiManager != null) {
                            wifiManager.startScan();
                        }
                    } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)) {
                        // Keeps the switch in step with Wi-Fi changes made elsewhere. If this
                        // fires the switch listener, its state checks find Wi-Fi already matching
                        // and it makes no call.
                        wifiSwitch.setChecked(wifiManager.isWifiEnabled());
                        if (hasLocationPermission() && wifiManager != null) {
                            wifiManager.startScan();
                        }
                    }
                }
            };
        }
        context.registerReceiver(wifiReceiver, filter);
    }

    private void unregisterWifiReceiver(Context context) {
        if (context != null && wifiReceiver != null) {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, as after an onResume that lacked permission, so the exception is caught.
            try {
                context.unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_wifi_list, null);
        // initViews must run first, because initWifiState writes to the switch and SSID label it
        // looks up.
        initViews();
        initWifiState();
        return rootView;
    }

    private void initWifiState() {
        noDataText = getString(R.string.wifi_no_data);
        wifiManager = (WifiManager) getActivity().getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        String ssid = noDataText;
        // The label keeps the no-data text when Wi-Fi is off, when there is no connection info, or
        // when its SSID is empty.
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
                if (!TextUtils.isEmpty(ssid)) {
                    ssid = ssid.replace("\"", "");
                } else {
                    ssid = noDataText;
                }
            }
            wifiSwitch.setChecked(true);
        } else {
            wifiSwitch.setChecked(false);
        }
        ssidText.setText(ssid);
        // Added after the initial setChecked, so setting the starting state calls no listener.
        // Each change calls setWifiEnabled only when it differs from the current state.
        wifiSwitch.setOnCheckedChangeListener((compoundButton, checked) -> {
            if (checked && !wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(true);
            } else if (!checked && wifiManager.isWifiEnabled()) {
                wifiManager.setWifiEnabled(false);
            }
        });
    }

    private void refreshList(boolean force) {
        if (!hasLocationPermission()) {
            return;
        }
        // Rebuilds when forced, when the adapter is empty, or when the last rebuild is more than
        // 600000 ms (10 × 60 × 1000, ten minutes) old. It reads cached scan results and starts no
        // scan itself.
        if (force || wifiAdapter.getItemCount() == 0
            || System.currentTimeMillis() - lastScanTime > 10 * 60 * 1000) {
            lastScanTime = System.currentTimeMillis();
            List<ScanResult> scanResults = wifiManager.getScanResults();
            List<WifiNetwork> networks = buildWifiList(scanResults);
            wifiAdapter.updateList(networks, wifiManager.getConnectionInfo());
        }
    }

    private void initViews() {
        ssidText = rootView.findViewById(R.id.tv_curr_wifi);
        wifiRecyclerView = rootView.findViewById(R.id.rv_wifi);
        wifiRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Created with a null list, so it starts empty and the empty-adapter check in refreshList
        // forces the first load.
        wifiAdapter = new WifiListAdapter(null, getActivity());
        wifiRecyclerView.setAdapter(wifiAdapter);
        wifiAdapter.setOnItemClickListener(this);
        rootView.findViewById(R.id.btn_refresh).setOnClickListener(this);
        noNetContainer = rootView.findViewById(R.id.fl_no_net_container);
        wifiSwitch = rootView.findViewById(R.id.sw_wifi);
    }

    private void showNoNetView() {
        // The prompt view is inflated once and reused. The container is cleared before the view is
        // added, which keeps a single copy, since a view can't be added while it still has a
        // parent.
        if (noNetView == null) {
            noNetView = LayoutInflater.from(getActivity())
                    .inflate(R.layout.signal_no_net_layout, null);
        }
        ImageView ivNoNet = noNetView.findViewById(R.id.iv_no_net);
        TextView tvNoNetText = noNetView.findViewById(R.id.tv_no_net_text);
        TextView tvEnable = noNetView.findViewById(R.id.tv_enable);
        ivNoNet.setImageResource(R.drawable.ic_no_net);
        tvNoNetText.setText(R.string.grant_location);
        tvEnable.setVisibility(View.VISIBLE);
        tvEnable.setOnClickListener(this);
        noNetContainer.removeAllViews();
        noNetContainer.addView(noNetView);
    }

    private void removeNoNetView() {
        if (noNetContainer.getChildCount() == 0) {
            return;
        }
        noNetContainer.removeAllViews();
    }

    private boolean hasLocationPermission() {
        return LocationPermissionUtils.hasLocationPermission(getActivity());
    }

    private List<WifiNetwork> buildWifiList(List<ScanResult> scanResults) {
        // Keyed by SSID, so an SSID seen from several access points keeps only its last scan
        // result, and the values come out in SSID order.
        Map<String, WifiNetwork> resultMap = new TreeMap<>();

        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        for (ScanResult result : scanResults) {
            if (result == null || TextUtils.isEmpty(result.SSID)) {
                continue;
            }
            resultMap.put(result.SSID, WifiNetwork.fromScanResult(result));
        }
        List<WifiNetwork> wifiNetworks = new ArrayList<>(resultMap.values());

        // When the configured list is null, every item keeps the default group 3, even if it is
        // encrypted.
        if (configurations != null) {
            for (WifiNetwork item : wifiNetworks) {
                item.group = WifiConnector.isEncrypted(item.capabilities) ? 2 : 3;
                for (WifiConfiguration configuration : configurations) {
                    if (configuration == null) {
                        continue;
                    }
                    // Saved configurations usually store the SSID in double quotes, so both the
                    // bare and the quoted form are matched.
                    if (TextUtils.equals(item.ssid, configuration.SSID)
                        || TextUtils.equals("\"" + item.ssid + "\"", configuration.SSID)) {
                        item.group = 1;
                        break;
                    }
                }
            }
        }
        // Collections.sort is stable, so networks stay in SSID order within each group after
        // sorting by group 1, 2, 3.
        Collections.sort(wifiNetworks, new Comparator<WifiNetwork>() {
            @Override
            public int compare(WifiNetwork item0, WifiNetwork item1) {
                return item0.group - item1.group;
            }
        });
        return wifiNetworks;
    }

    @Override
    public void onItemClick(WifiNetwork wifiNetwork, int position) {
        // First tries to connect with no password. The callback, if WifiConnector runs it, retries
        // an open network with an empty password or asks for the password of an encrypted one.
        WifiConnector.connectWifi(getActivity(), wifiManager, wifiNetwork.ssid,
                null, () -> {
                    if (!WifiConnector.isEncrypted(wifiNetwork.capabilities)) {
                        WifiConnector.connectWifi(getActivity(), wifiManager, wifiNetwork.ssid,
                                "", null);
                    } else {
                        PasswordDialog passwordDialog = new PasswordDialog(getActivity(),
                                new PasswordConnectListener(WifiListFragment.this, wifiNetwork));
                        passwordDialog.show();
                    }
                });
    }
}

/*
 * Scans the local network for connected devices and lists them. The first onResume, and each tap
 * on the refresh icon, runs startScan. It hides the list and the refresh icon, pulses the scan
 * icon, and runs DeviceUtils.getConnectedDevices in a runnable posted through ThreadHelper. 1200
 * ms after that returns, it cancels the pulse and shows the list, the count and the refresh icon
 * again. Each scan replaces the devices field with its result, and the count includes the phone
 * itself. The network name is refreshed on every resume and again when results appear.
 */
package com.star.happy.speedtest.toolbox.wifidetect;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.tools.adapter.DeviceListAdapter;
import com.star.happy.speedtest.util.NetUtils;
import com.star.happy.speedtest.util.ThreadHelper;
import com.star.happy.speedtest.util.ThreadUtils;
import com.star.happy.speedtest.netmanager.R;

import java.util.ArrayList;
import java.util.List;

public final class WifiDetectActivity extends AppCompatActivity implements View.OnClickListener {
    private DeviceListAdapter adapter;
    private List<DeviceInfo> devices = new ArrayList<DeviceInfo>();
    private ImageView scanIcon;
    private ImageView refreshButton;
    private AnimatorSet scanAnimator;
    private TextView wifiNameText;
    private RecyclerView deviceList;
    private TextView deviceCountText;

    /**
     * Keeps onResume from starting a new scan each time the user comes back to this screen, so
     * later scans start only from the refresh icon.
     */
    private boolean firstLoad = true;

    public final void setDevices(List<DeviceInfo> devices) {
        this.devices = devices;
    }

    public final AnimatorSet getScanAnimator() {
        return scanAnimator;
    }

    public final DeviceListAdapter getAdapter() {
        return adapter;
    }

    public final List<DeviceInfo> getDevices() {
        return devices;
    }

    public final ImageView getRefreshButton() {
        return refreshButton;
    }

    public final RecyclerView getDeviceList() {
        return deviceList;
    }

    public final TextView getDeviceCountText() {
        return deviceCountText;
    }

    public final TextView getWifiNameText() {
        return wifiNameText;
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this screen first, but the rest still runs: it cancels the
        // endless pulse and opens MainActivity with view_pos 2 and the rate-dialog flag set.
        super.onBackPressed();
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("view_pos", 2);
        MainActivity.setShowRateDialogOnResume(true);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // A null view leaves id null, which matches neither branch, so nothing happens. The back
        // icon only finishes, without the MainActivity launch that the back key does.
        Integer id = null;
        if (view != null) {
            id = Integer.valueOf(view.getId());
        }

        if (id == null || id.intValue() != R.id.img_back) {
            if (id != null && id.intValue() == R.id.iv_refresh) {
                this.startScan();
            }
        } else {
            this.finish();
        }

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_detect);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is re-read on every resume, since the connected network may have changed while
        // the screen was hidden.
        wifiNameText.setText(NetUtils.getNetworkName(this));
        if (firstLoad) {
            startScan();
            firstLoad = false;
        }
    }

    public final void initViews() {
        deviceList = findViewById(R.id.rv_device);
        adapter = new DeviceListAdapter(this);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        deviceList.setAdapter(adapter);
        findViewById(R.id.img_back).setOnClickListener(this);
        wifiNameText = findViewById(R.id.tv_wifi_name);
        scanIcon = findViewById(R.id.iv_detect_scan);
        deviceCountText = findViewById(R.id.tv_device_num);
        refreshButton = findViewById(R.id.iv_refresh);
        refreshButton.setOnClickListener(this);
    }

    private void startScan() {
        // Hiding the refresh icon during a scan keeps it from being tapped again until results are
        // shown.
        refreshButton.setVisibility(View.GONE);
        deviceList.setVisibility(View.GONE);
        startScanAnimation(scanIcon);
        deviceCountText.setText(R.string.wifi_device_scaning);
        ThreadHelper.postToDb(new Runnable() {
            @Override
            public void run() {
                // Blocks until the ip neighbor command exits. The new list replaces the field
                // before the delayed runnable reads it.
                devices = DeviceUtils.getConnectedDevices();
                // Show the result 1200 ms after the scan has finished
                ThreadUtils.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        wifiNameText.setText(NetUtils.getNetworkName(WifiDetectActivity.this));
                        // The scale animators repeat without end, so the pulse stops only through
                        // this cancel.
                        if (scanAnimator != null) {
                            scanAnimator.cancel();
                        }
                        refreshButton.setVisibility(View.VISIBLE);
                        deviceList.setVisibility(View.VISIBLE);
                        // The count includes the local device, which getConnectedDevices puts
                        // first in the list.
                        deviceCountText.setText(String.valueOf(devices.size()));
                        adapter.setDevices(devices);
                    }
                }, 1200);
            }
        });
    }

    /**
     * Each scan gets a new AnimatorSet, so the previous scan's animators are not kept. Each cycle
     * takes 400 ms.
     */
    private void startScanAnimation(ImageView scanIcon) {
        // Stops the previous run before the new set takes its place.
        if (scanAnimator != null) {
            scanAnimator.cancel();
        }
        scanAnimator = new AnimatorSet();
        // Each scale goes from 1 to 1.2 and back to 1 (alpha from 1 to 0.2 and back) over evenly
        // spaced keyframes, so with the 400 ms duration the peak comes at 200 ms.
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(scanIcon, "scaleX", 1f, 1.2f, 1f);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(scanIcon, "scaleY", 1f, 1.2f, 1f);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(scanIcon, "alpha", 1f, 0.2f, 1f);
        animatorX.setRepeatCount(ValueAnimator.INFINITE);
        animatorY.setRepeatCount(ValueAnimator.INFINITE);
        scanAnimator.play(animatorX).with(animatorY).with(animatorAlpha);
        // The duration set on the AnimatorSet replaces each child's own, so all three animators
        // run in step.
        scanAnimator.setDuration(400).start();
    }


}

/*
 * Drives the Wi-Fi device detection screen under Robolectric and checks its scan cycle. While a
 * scan runs, the count shows the scanning text and the refresh icon is hidden. Once the scan and
 * its reveal delay finish, the connected SSID appears, this device is the first row, and the count
 * equals the row total. The scan runs on the ThreadHelper database thread, so the tests
 * synchronise by queueing their own tasks on that thread. A separate test compares
 * DeviceUtils.getConnectedDevices against the host's `ip neighbor` table.
 */
package com.star.happy.speedtest.toolbox.wifidetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.ThreadHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WifiDetectActivityTest {

    /** Waits for the background scan (queued before this latch), then for the 1200 ms reveal. */
    private static void awaitScan() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch task is queued behind any scan already posted, so its countdown shows that
        // scan has run, provided the thread takes tasks in posting order. The 5 s timeout fails
        // the test instead of letting it hang.
        ThreadHelper.postToDb(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        TestEnv.idle(1200);
    }

    @Test
    public void listsThisDeviceFirstWithTheCountAndScansAgainOnRefresh() throws Exception {
        // Reports a Wi-Fi connection and sets the connection info to SSID "Lab" before the
        // activity is built, so the first scan already sees it.
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Lab");
        shadowOf((WifiManager) TestEnv.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        WifiDetectActivity a = Robolectric.buildActivity(WifiDetectActivity.class).setup().get();
        TextView count = a.findViewById(R.id.tv_device_num);
        View refresh = a.findViewById(R.id.iv_refresh);
        RecyclerView rv = a.findViewById(R.id.rv_device);
        String scanning = a.getString(R.string.wifi_device_scaning);

        // The second pass clicks refresh to show that a rescan puts the screen back into the
        // scanning state and ends with the same result.
        for (int scan = 0; scan < 2; scan++) {
            if (scan > 0) {
                refresh.performClick();
            }
            assertEquals(scanning, count.getText().toString());
            assertEquals(View.GONE, refresh.getVisibility());
            awaitScan();
            assertEquals(View.VISIBLE, refresh.getVisibility());
            assertEquals("Lab", ((TextView) a.findViewById(R.id.tv_wifi_name)).getText().toString());
            TextView first = rv.getChildAt(0).findViewById(R.id.tv_name);
            // The first row is this device: the model name followed by the "mine" label.
            assertEquals(Build.MODEL + " " + a.getString(R.string.wifi_device_mine), first.getText().toString());
            assertEquals(String.valueOf(rv.getAdapter().getItemCount()), count.getText().toString());
        }
    }

    @Test
    public void aSlowScanIsShownWhenItFinishes() throws Exception {
        CountDownLatch busy = new CountDownLatch(1);
        // Occupies the database thread with a task that blocks until busy is released or 5 s pass,
        // so the scan the activity queues next cannot start.
        ThreadHelper.postToDb(() -> {
            try {
                busy.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        WifiDetectActivity a = Robolectric.buildActivity(WifiDetectActivity.class).setup().get();
        TextView count = a.findViewById(R.id.tv_device_num);
        // 1500 ms is longer than the 1200 ms reveal, so the scanning text still showing means the
        // screen waits for the scan itself and not just the timer.
        TestEnv.idle(1500);
        assertEquals(a.getString(R.string.wifi_device_scaning), count.getText().toString());

        busy.countDown();
        awaitScan();
        RecyclerView rv = a.findViewById(R.id.rv_device);
        assertTrue(rv.getAdapter().getItemCount() > 0);
        assertEquals(String.valueOf(rv.getAdapter().getItemCount()), count.getText().toString());
    }

    @Test
    public void everyNeighbourWithAMacIsListedAfterThisDevice() {
        // Neighbours are read before and after the scan and intersected. An entry that appears or
        // expires in between is therefore not required in the list.
        Set<String> expected = neighbours();
        List<DeviceInfo> devices = DeviceUtils.getConnectedDevices();
        expected.retainAll(neighbours());
        Set<String> listed = new HashSet<>();
        // Skips index 0, which the first test shows is this device.
        for (DeviceInfo d : devices.subList(1, devices.size())) {
            listed.add(d.getIp() + " " + d.getMac());
        }
        assertTrue(listed + " lacks some of " + expected, listed.containsAll(expected));
    }

    /** "ip MAC" of each IPv4 neighbour the system reports with a link-layer address. */
    private static Set<String> neighbours() {
        Set<String> out = new HashSet<>();
        try {
            Process p = new ProcessBuilder("ip", "neighbor").start();
            BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
            for (String line; (line = r.readLine()) != null; ) {
                // Fields are split on single spaces; a matching line holds an address first, then
                // "lladdr" followed by the MAC.
                List<String> f = Arrays.asList(line.split(" "));
                int k = f.indexOf("lladdr");
                // k > 0 requires an lladdr field. A colon in the first field marks an IPv6
                // address, which is skipped, and an all-zero MAC is skipped too. Upper-casing with
                // Locale.US keeps the text independent of the default locale.
                if (k > 0 && !f.get(0).contains(":") && !f.get(k + 1).equals("00:00:00:00:00:00")) {
                    out.add(f.get(0) + " " + f.get(k + 1).toUpperCase(Locale.US));
                }
            }
        } catch (IOException e) {
            // No ip command: the app lists only this device, and nothing is expected.
        }
        return out;
    }
}

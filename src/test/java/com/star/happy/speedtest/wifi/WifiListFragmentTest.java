/*
 * Drives the Wi-Fi list page of MainActivity and its adapter. setUp plants a connected open
 * network "Free", a saved network "Home", and a scan of Cafe, Free and Home. The tests check the
 * location-permission panel, row order and the connected mark, the Wi-Fi switch and refresh, and
 * what tapping a saved, open or encrypted row hands to WifiManager. The last test binds
 * WifiListAdapter on its own in a laid-out RecyclerView.
 */
package com.star.happy.speedtest.wifi;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.Prefs;
import com.star.happy.speedtest.view.PasswordDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiListFragmentTest {
    /**
     * Capabilities that mark a network as encrypted; "[ESS]" alone marks an open one.
     */
    private static final String WPA = "[WPA2-PSK-CCMP][ESS]";
    private WifiManager wm;
    /**
     * Holds every scan so far. scan appends to it and republishes a copy, so each new scan adds to
     * the earlier results.
     */
    private final List<ScanResult> scans = new ArrayList<>();

    @Before
    public void setUp() {
        Prefs.recordFirstOpenTime();
        wm = (WifiManager) TestEnv.app().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wm).setConnectionInfo(wifi("Free"));
        WifiConfiguration home = new WifiConfiguration();
        // The saved SSID is stored in quotes, and as the first network added it gets id 0.
        home.SSID = "\"Home\"";
        wm.addNetwork(home);
        scan("Cafe", WPA);
        scan("Free", "[ESS]");
        scan("Home", WPA);
    }

    private static WifiInfo wifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        return info;
    }

    private void scan(String ssid, String caps) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.capabilities = caps;
        scans.add(r);
        shadowOf(wm).setScanResults(new ArrayList<>(scans));
    }

    /** Row names in screen order, the one marked connected with "*". */
    private static String rows(RecyclerView rv) {
        // Reads only attached children, so the RecyclerView must be laid out before this is
        // called.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            sb.append(i > 0 ? "," : "").append(((TextView) row.findViewById(R.id.tv_name)).getText())
                    .append(row.findViewById(R.id.iv_connect).getVisibility() == View.VISIBLE ? "*" : "");
        }
        return sb.toString();
    }

    private ActivityController<MainActivity> openWifiPage() {
        // view_pos 1 opens the Wi-Fi page; the 100 ms idle lets it load.
        Intent intent = new Intent(TestEnv.app(), MainActivity.class).putExtra("view_pos", 1);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestEnv.idle(100);
        return c;
    }

    @Test
    public void grantPanelThenNetworksConnectedFirstWithSwitchAndRefresh() {
        ActivityController<MainActivity> c = openWifiPage();
        MainActivity a = c.get();
        ViewGroup panel = a.findViewById(R.id.fl_no_net_container);
        // Without location permission the page shows the grant panel, whose button requests
        // ACCESS_FINE_LOCATION.
        assertEquals(a.getString(R.string.grant_location),
                ((TextView) panel.findViewById(R.id.tv_no_net_text)).getText().toString());
        View enable = panel.findViewById(R.id.tv_enable);
        assertEquals(View.VISIBLE, enable.getVisibility());
        enable.performClick();
        assertTrue(Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions)
                .contains(ACCESS_FINE_LOCATION));

        // Granting, then pausing and resuming, makes the page check the permission again; the
        // panel empties and the list appears.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        c.pause().resume();
        TestEnv.idle(100);
        assertEquals(0, panel.getChildCount());
        assertEquals("Free", ((TextView) a.findViewById(R.id.tv_curr_wifi)).getText().toString());
        RecyclerView rv = a.findViewById(R.id.rv_wifi);
        // The connected Free comes first and is marked, then the saved Home ahead of Cafe,
        // although the scan listed Cafe first.
        assertEquals("Free*,Home,Cafe", rows(rv));

        // The switch turns Wi-Fi off. Refresh turns it back on and rescans, picking up Guest at
        // the end of the list.
        a.findViewById(R.id.sw_wifi).performClick();
        assertFalse(wm.isWifiEnabled());
        scan("Guest", "[ESS]");
        a.findViewById(R.id.btn_refresh).performClick();
        TestEnv.idle(100);
        assertTrue(wm.isWifiEnabled());
        assertEquals("Free*,Home,Cafe,Guest", rows(rv));
    }

    @Test
    public void tapConnectsSavedAndOpenAtOnceEncryptedThroughPasswordDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_FINE_LOCATION);
        RecyclerView rv = openWifiPage().get().findViewById(R.id.rv_wifi);

        // Row 1 is the saved Home; tapping it enables its existing id 0.
        rv.getChildAt(1).performClick();
        assertEquals(0, (int) shadowOf(wm).getLastEnabledNetwork().first);
        // Row 0, the open Free, gets a new configuration, id 1, with a quoted SSID and no key
        // management, and that configuration is enabled.
        rv.getChildAt(0).performClick();
        WifiConfiguration open = shadowOf(wm).getWifiConfiguration(1);
        assertEquals("\"Free\"", open.SSID);
        assertTrue(open.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));
        assertEquals(1, (int) shadowOf(wm).getLastEnabledNetwork().first);

        // Row 2, the encrypted Cafe, asks for a password. Pressing OK with the field empty shows
        // the toast and keeps the dialog open.
        rv.getChildAt(2).performClick();
        PasswordDialog dialog = (PasswordDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(TestEnv.app().getString(R.string.toast_pwd), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.edit_pwd)).setText("secret");
        dialog.findViewById(R.id.ok).performClick();
        // Idling runs the work posted by OK before the configuration is read.
        TestEnv.idle(0);
        // With "secret" entered, Cafe is added as id 2 using WPA-PSK with the key in quotes, and
        // it is enabled.
        WifiConfiguration wpa = shadowOf(wm).getWifiConfiguration(2);
        assertEquals("\"Cafe\"", wpa.SSID);
        assertTrue(wpa.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertEquals("\"secret\"", wpa.preSharedKey);
        assertEquals(2, (int) shadowOf(wm).getLastEnabledNetwork().first);
    }

    @Test
    public void flatListPutsConnectedFirstAndStripsQuotes() {
        Context ctx = TestEnv.app();
        WifiListAdapter adapter = new WifiListAdapter(null, ctx);
        List<WifiNetwork> items = new ArrayList<>();
        for (String ssid : new String[]{"\"A\"", "B", "\"C\""}) {
            WifiNetwork n = new WifiNetwork(ssid.equals("B") ? 1 : 3);
            n.ssid = ssid;
            items.add(n);
        }
        // Names lose their quotes, and the connected "C" moves to the top with the mark while the
        // others keep their given order.
        adapter.updateList(items, wifi("C"));
        assertEquals("C*,A,B", bound(adapter, ctx));
        // With no connection, the rows keep input order and none is marked.
        adapter.updateList(items, null);
        assertEquals("A,B,C", bound(adapter, ctx));
        // A null list leaves the earlier rows in place, and the connection "A" is not marked
        // either.
        adapter.updateList(null, wifi("A"));
        assertEquals("A,B,C", bound(adapter, ctx));
    }

    private static String bound(WifiListAdapter adapter, Context ctx) {
        RecyclerView rv = new RecyclerView(ctx);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        rv.setAdapter(adapter);
        // Measuring and laying out at 1000 x 1000 makes the RecyclerView create and bind its rows
        // so that rows can read them.
        int spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        rv.measure(spec, spec);
        rv.layout(0, 0, 1000, 1000);
        return rows(rv);
    }
}

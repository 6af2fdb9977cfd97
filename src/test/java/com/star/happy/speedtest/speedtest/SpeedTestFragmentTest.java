/*
 * Robolectric tests for the speed-test page inside MainActivity: a full run against a local HTTP
 * server, repeated runs against a server that never answers, the path with no connection, and the
 * gift animation. TestEnv.downloadFrom points the download at a local URL. tearDown stops the
 * SpeedTester singleton, clears that URL and stops any server.
 */
package com.star.happy.speedtest.speedtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.speedtest.d.SpeedTester;
import com.star.happy.speedtest.view.ParticleView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class SpeedTestFragmentTest {
    /**
     * The download payload, 160 KiB, is also used to work out the expected speed.
     */
    private static final int SIZE = 160 * 1024;
    private HttpServer server;
    /**
     * The server's handler thread writes this value and the test thread reads it, so it is
     * volatile.
     */
    private volatile long serverMs;
    private MainActivity main;

    @After
    public void tearDown() {
        SpeedTester.getInstance().stop();
        TestEnv.downloadFrom(null);
        if (server != null) server.stop(0);
    }

    private View open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The start button's grandparent is used as the page root, so moving the button in the
        // layout breaks every lookup in these tests.
        return (View) main.findViewById(R.id.tv_btn_speed_test).getParent().getParent();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsPingDownloadUploadAndOpensResult() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The cached pool lets the server handle several requests at once instead of on a single
        // dispatcher thread.
        server.setExecutor(Executors.newCachedThreadPool());
        // The handler records how long sendSlowly took, and that time becomes the reference for
        // the measured download speed.
        server.createContext("/", ex -> serverMs = TestEnv.sendSlowly(ex, SIZE, 10));
        server.start();
        TestEnv.downloadFrom("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) TestEnv.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        View page = open();

        page.findViewById(R.id.tv_btn_speed_test).performClick();
        // Four simulated seconds cover the ping phase. The ping must then read as digits followed
        // by "ms".
        TestEnv.idle(4000);
        String ping = text(page, R.id.tv_des_ping);
        assertTrue(ping, ping.matches("\\d+ms"));
        ShadowActivity.IntentForResult started = null;
        // The download runs on real socket threads, so each round moves both the simulated clock
        // and real time forward. This allows up to about 5 real seconds for the result screen to
        // start.
        for (int i = 0; i < 250 && started == null; i++) {
            TestEnv.idle(50);
            Thread.sleep(20);
            started = shadowOf(main).getNextStartedActivityForResult();
        }
        assertNotNull(started);
        Intent result = started.intent;
        assertEquals(SpeedResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(4098, started.requestCode);
        String down = text(page, R.id.tv_des_download);
        String up = text(page, R.id.tv_des_upload);
        assertEquals(ping, result.getStringExtra("delay"));
        assertEquals(down, result.getStringExtra("speed_download"));
        assertEquals(up, result.getStringExtra("speed_upload"));
        assertEquals("Home", result.getStringExtra("net_name"));
        double mbps = Double.parseDouble(down.replace("Mbps", ""));
        // Expected Mbps = bytes × 8 / 1048576 / seconds. For example, if serverMs were 1000:
        // 163840 × 8 / 1048576 = 1.25 Mbps, and anything from 0.625 to 2.5 would pass.
        double expected = SIZE * 8 / 1048576.0 / (serverMs / 1000.0);
        assertTrue(down + " for " + serverMs + " ms", mbps > expected / 2 && mbps < expected * 2);
        double upRatio = Double.parseDouble(up.replace("Mbps", "")) / mbps;
        // The upload figure must fall within 22% of the download figure either way.
        assertTrue(up, upRatio > 0.78 && upRatio < 1.22);
        // net_percent follows 100 × (1 − e^(−Mbps/25)) within 1.5 points. For example, 1.25 Mbps
        // gives 100 × (1 − e^−0.05) ≈ 4.88, so 4, 5 or 6 pass.
        assertEquals(100 * (1 - Math.exp(-mbps / 25)), result.getIntExtra("net_percent", -1), 1.5);

        RecyclerView history = main.findViewById(R.id.rv_history);
        // The history list fills in asynchronously, so the test waits for its first row the same
        // way it waited for the result screen.
        for (int i = 0; i < 250 && history.getChildCount() == 0; i++) {
            TestEnv.idle(50);
            Thread.sleep(20);
        }
        View row = history.getChildAt(0);
        assertEquals("Home", text(row, R.id.tv_net_name));
        assertEquals(ping, text(row, R.id.tv_des_ping));
        assertEquals(down, text(row, R.id.tv_des_download));
        assertEquals(up, text(row, R.id.tv_des_upload));
    }

    @Test
    public void eachRunShowsItsOwnPing() throws Exception {
        // A server that never answers keeps each run's download waiting until the next run stops it.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            TestEnv.downloadFrom("http://127.0.0.1:" + silent.getLocalPort() + "/");
            TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
            View page = open();
            Set<String> pings = new HashSet<>();
            for (int run = 0; run < 4; run++) {
                // resetToSpeedTest starts a fresh run and stops the previous one, whose download
                // is still hanging.
                main.resetToSpeedTest();
                TestEnv.idle(4000);
                pings.add(text(page, R.id.tv_des_ping));
            }
            SpeedTester.getInstance().stop();
            // More than one distinct ping across four runs shows that each run writes its own
            // value instead of keeping the first.
            assertTrue(pings.toString(), pings.size() > 1);
        }
    }

    @Test
    public void startWithoutConnectionShowsToast() {
        TestEnv.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        View page = open();
        // The page is built while connected, and the network drops only before the click, so the
        // click itself sees no connection.
        TestEnv.offline();
        View start = page.findViewById(R.id.tv_btn_speed_test);
        start.performClick();
        assertEquals(main.getString(R.string.no_net_connection), ShadowToast.getTextOfLatestToast());
        // The button stays enabled after the toast, so the user can try again.
        assertTrue(start.isEnabled());
        TestEnv.idle(5000);
        // After 5 simulated seconds the ping still reads "0ms" and no screen has started, which
        // shows no test began.
        assertEquals("0ms", text(page, R.id.tv_des_ping));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void giftShakesAndRainsDropsForThreeSecondsUntilBack() {
        TestEnv.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        View page = open();
        View gift = page.findViewById(R.id.iv_ad_christmas);
        ViewGroup drops = page.findViewById(R.id.fl_drop_container);
        // Time is paused here, so the gift's rotation animation is polled for up to 5 seconds of
        // simulated time.
        ShadowChoreographer.setPaused(true);
        for (int i = 0; i < 50 && gift.getAnimation() == null; i++) TestEnv.idle(100);
        assertTrue(gift.getAnimation() instanceof RotateAnimation);
        gift.performClick();
        assertTrue(drops.getChildAt(0) instanceof ParticleView);
        assertTrue(TestEnv.events().contains("SpeedFragment_click_top_icon"));
        // The drop view is removed between 2.9 and 3.1 seconds after the tap.
        TestEnv.idle(2900);
        assertEquals(1, drops.getChildCount());
        TestEnv.idle(200);
        assertEquals(0, drops.getChildCount());
        // Back pressed while drops are falling removes them at once and is consumed without
        // finishing MainActivity.
        gift.performClick();
        main.onBackPressed();
        assertEquals(0, drops.getChildCount());
        assertFalse(main.isFinishing());
    }
}

/*
 * Runs SpeedTestManager against a local HttpServer and records each progress report as {now,
 * total, speed, errorCode}, while hits counts the requests that reach the server. download builds
 * the server and manager and starts one run. start waits, in real time, until a report shows the
 * full SIZE or a nonzero error code.
 */
package com.star.happy.speedtest.speedtest.e;

import static org.junit.Assert.*;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.star.happy.speedtest.TestEnv;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class DownloadThreadTest {
    private static final int SIZE = 128 * 1024;
    /**
     * Reports arrive from the download thread while the test thread reads them, so a copy-on-write
     * list is used.
     */
    private final List<long[]> reports = new CopyOnWriteArrayList<>();
    private final AtomicInteger hits = new AtomicInteger();
    private HttpServer server;
    private SpeedTestManager manager;
    private volatile long serverMs;

    private void download(HttpHandler handler) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            hits.incrementAndGet();
            handler.handle(ex);
        });
        server.start();
        TestEnv.downloadFrom("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        manager = new SpeedTestManager(TestEnv.app(),
                info -> reports.add(new long[]{info.now, info.total, (long) info.speed, info.errorCode}));
        start();
    }

    private void start() throws InterruptedException {
        manager.start();
        // Waits up to 250 × 20 ms. Because && binds tighter than ||, the loop continues while
        // there is no report yet, or while the last report is partial and has no error.
        for (int i = 0; i < 250 && (reports.isEmpty() || last()[0] < SIZE && last()[3] == 0); i++) {
            Thread.sleep(20);
        }
    }

    private long[] last() {
        return reports.get(reports.size() - 1);
    }

    @After
    public void tearDown() {
        manager.stop();
        server.stop(0);
        TestEnv.downloadFrom(null);
    }

    @Test
    public void measuresARealDownloadInBytesPerSecond() throws Exception {
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
        download(ex -> serverMs = TestEnv.sendSlowly(ex, SIZE, 8));
        long[] last = last();
        assertEquals(SIZE, last[0]);
        assertEquals(SIZE, last[1]);
        assertEquals(0, last[3]);
        // Expected bytes per second = SIZE × 1000 / serverMs. For example, 131072 bytes in 500 ms
        // gives 262144 B/s, and anything within a factor of two passes.
        double expected = SIZE * 1000.0 / serverMs;
        assertTrue(last[2] + " B/s in " + serverMs + " ms", last[2] > expected / 2 && last[2] < expected * 2);
        assertEquals(1, hits.get());

        // A second start on the same manager makes a new request and downloads the full size
        // again.
        reports.clear();
        start();
        assertEquals(SIZE, last()[0]);
        assertEquals(2, hits.get());
    }

    @Test
    public void failsWithMinusTwoAfterOneRetryAndSkipsTwoG() throws Exception {
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
        // The server always answers 500 with no body. A single −2 report after two hits shows
        // exactly one retry.
        download(ex -> {
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        assertEquals(1, reports.size());
        assertEquals(-2, reports.get(0)[3]);
        assertEquals(2, hits.get());

        reports.clear();
        // On EDGE the restart reports −5 and hits stays at 2, so no request is made on 2G.
        TestEnv.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        manager.stop();
        start();
        assertEquals(-5, last()[3]);
        assertEquals(2, hits.get());
    }
}

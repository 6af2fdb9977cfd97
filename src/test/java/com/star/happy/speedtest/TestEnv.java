package com.star.happy.speedtest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.sun.net.httpserver.HttpExchange;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;

/** Shared set-up for the tests: the network the app sees, time, and the analytics log. */
public final class TestEnv {
    private TestEnv() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** type is ConnectivityManager.TYPE_WIFI or TYPE_MOBILE (with a TelephonyManager subtype). */
    public static void connect(int type, int subtype) {
        setActive(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype,
                true, NetworkInfo.State.CONNECTED));
    }

    public static void offline() {
        setActive(null);
    }

    private static void setActive(NetworkInfo info) {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Points the speed test's download at url (a server of the test's own on 127.0.0.1); null puts
     * back the closed local port that the build sets for every run.
     */
    public static void downloadFrom(String url) {
        System.setProperty("speedtest.download.url", url != null ? url : "http://127.0.0.1:9/");
    }

    /**
     * Answers with size bytes sent in chunks 30 ms apart, so a download takes measurable time;
     * returns the milliseconds the body took.
     */
    public static long sendSlowly(HttpExchange exchange, int size, int chunks) throws IOException {
        exchange.sendResponseHeaders(200, size);
        long start = System.currentTimeMillis();
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = 0; i < chunks; i++) {
                if (i > 0) LockSupport.parkNanos(30_000_000);
                out.write(new byte[size / chunks]);
                out.flush();
            }
        }
        return System.currentTimeMillis() - start;
    }

    /** Runs the main looper's tasks due within the next millis. */
    public static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** The events logged so far through FirebaseEvents. */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseEvents")) {
            if (item.type == Log.INFO) {
                events.add(item.msg);
            }
        }
        return events;
    }
}

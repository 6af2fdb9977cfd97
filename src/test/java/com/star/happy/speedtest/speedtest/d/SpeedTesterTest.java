/*
 * Tests how SpeedTester reacts to progress updates. update builds a SpeedInfo with speed fixed at
 * 1000, passes it to onSpeedUpdate, runs the main looper once and returns the listener calls that
 * resulted. The listener writes each result's speed as text and each finish with its flag, so
 * ["1000.0", "finish true"] means one result followed by a successful finish.
 */
package com.star.happy.speedtest.speedtest.d;

import static org.junit.Assert.*;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.speedtest.bean.SpeedInfo;
import com.star.happy.speedtest.speedtest.bean.TestResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeedTesterTest {
    private final List<String> calls = new ArrayList<>();
    /**
     * This is the shared singleton, so tearDown stops it and clears the listener before the next
     * test.
     */
    private final SpeedTester tester = SpeedTester.getInstance();

    @Before
    public void listen() {
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
        tester.setListener(new ResultListener() {
            @Override
            public void onResult(int code, TestResult data) {
                calls.add("" + data.getSpeedInfo().speed);
            }

            @Override
            public void onFinish(boolean success) {
                calls.add("finish " + success);
            }
        });
    }

    @After
    public void tearDown() {
        tester.stop();
        tester.clearListener();
    }

    private List<String> update(int now, long total, boolean timeout, int errorCode) {
        SpeedInfo info = new SpeedInfo();
        info.now = now;
        info.total = total;
        info.timeout = timeout;
        info.errorCode = errorCode;
        info.speed = 1000;
        // calls is cleared on each update, and the returned list is that same live list.
        calls.clear();
        tester.onSpeedUpdate(info);
        TestEnv.idle(0);
        return calls;
    }

    @Test
    public void progressFinishesOnFullDownloadOrTimeout() {
        // Cases: partial progress gives only a result; now equal to total adds a successful
        // finish; a timeout finishes successfully even when partial; total −1 finishes with no
        // result; errorCode 1 gives a result and then a failed finish; errorCode −1 gives nothing.
        assertEquals(List.of("1000.0"), update(10, 100, false, 0));
        assertEquals(List.of("1000.0", "finish true"), update(100, 100, false, 0));
        assertEquals(List.of("1000.0", "finish true"), update(40, 100, true, 0));
        assertEquals(List.of("finish true"), update(100, -1, false, 0));
        assertEquals(List.of("1000.0", "finish false"), update(0, 0, false, 1));
        assertEquals(List.of(), update(40, 100, false, -1));
    }

    @Test
    public void errorsUseTheEstimatorCurveWhichOnlyTwoGHas() {
        // On Wi-Fi, error −2 fails at once.
        assertEquals(List.of("1000.0", "finish false"), update(0, 0, false, -2));
        // On EDGE, error −5 plays out the estimator curve instead. After 26 steps of 200 ms there
        // are 28 calls: entries 1 to 26 lie within 5% of the 25000 to 30000 band, and entry 27 is
        // a successful finish. Entry 0 is not checked.
        TestEnv.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        List<String> seen = update(0, 0, false, -5);
        TestEnv.idle(26 * 200);
        assertEquals(28, seen.size());
        assertEquals("finish true", seen.get(27));
        for (String speed : seen.subList(1, 27)) {
            double s = Double.parseDouble(speed);
            assertTrue(speed, s >= 25000 * 0.95 && s <= 30000 * 1.05);
        }
    }
}

/*
 * Stores two speed results through MainActivity, then destroys it and opens a fresh one, so the
 * list must come from the store and not from memory. The fresh list must show the newest test
 * first, with formatted units and a network icon. The test then clears history from
 * SettingsActivity and expects the list, the empty label and the store to follow. The
 * HistoryDatabase instance is cleared first so rows from earlier tests cannot appear.
 */
package com.star.happy.speedtest.history;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.history.model.SpeedTestResult;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.settings.SettingsActivity;
import com.star.happy.speedtest.speedtest.d.SpeedTester;
import com.star.happy.speedtest.view.ClearHistoryDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /**
     * Stops the shared SpeedTester so a run started by home does not carry into other tests.
     */
    @After
    public void tearDown() {
        SpeedTester.getInstance().stop();
    }

    private static ActivityController<MainActivity> open() {
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    private static SpeedTestResult record(String name, int type, String date, String ping, double down, double up) {
        SpeedTestResult r = new SpeedTestResult();
        r.setName(name);
        r.setType(type);
        r.setDate(date);
        r.setPing(ping);
        r.setDownload(down);
        r.setUpload(up);
        return r;
    }

    /**
     * Tries up to 250 rounds, each running 50 ms of looper tasks and then sleeping 20 ms of real
     * time so work on other threads can finish. That gives at least 5 s of sleep in total before
     * the final assertion.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            TestEnv.idle(50);
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The expected texts come in the order name, date, ping, download, upload.
     */
    private static void assertRow(View row, String... texts) {
        int[] ids = {R.id.tv_net_name, R.id.tv_date, R.id.tv_des_ping, R.id.tv_des_download, R.id.tv_des_upload};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(texts[i], ((TextView) row.findViewById(ids[i])).getText().toString());
        }
    }

    @Test
    public void listsStoredTestsNewestFirstAcrossRestartsUntilCleared() throws Exception {
        // An EDGE mobile connection, which fits the second record's type 1.
        TestEnv.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        HistoryDatabase store = HistoryDatabase.getInstance(TestEnv.app());
        store.clear();
        ActivityController<MainActivity> first = open();
        // Download and upload are shown as value × 8 / 1,048,576: 655360 gives 5.00Mbps, 131072
        // gives 1.00Mbps and 65536 gives 0.50Mbps.
        first.get().forwardHistoryItem(record("Home", 0, "2024-05-01 10:00:00", "30", 655360, 327680));
        first.get().forwardHistoryItem(record("Mobile network", 1, "2024-05-02 09:00:00", "80", 131072, 65536));
        first.pause().stop().destroy();

        MainActivity main = open().get();
        RecyclerView list = main.findViewById(R.id.rv_history);
        await(() -> list.getChildCount() == 2);
        // The 2024-05-02 record comes first because the newest is listed first.
        assertRow(list.getChildAt(0), "Mobile network", "2024-05-02 09:00:00", "80ms", "1.00Mbps", "0.50Mbps");
        assertRow(list.getChildAt(1), "Home", "2024-05-01 10:00:00", "30ms", "5.00Mbps", "2.50Mbps");
        ImageView icon = list.getChildAt(0).findViewById(R.id.iv_net_type);
        // A type 1 record shows the ic_mobile icon.
        assertEquals(R.drawable.ic_mobile, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, main.findViewById(R.id.tv_empty).getVisibility());

        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Clearing in SettingsActivity updates the list still held by the home screen.
        settings.findViewById(R.id.rl_clear_speed_history).performClick();
        ClearHistoryDialog dialog = (ClearHistoryDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.ok).performClick();
        assertFalse(dialog.isShowing());
        // The adapter and empty label change at once, while the stored rows are polled until they
        // are gone.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_empty).getVisibility());
        await(() -> store.loadAll().isEmpty());
    }
}

/*
 * Robolectric tests for BoostActivity, using the ProcessMonitorTest.Memory shadow, with packages
 * installed through ProcessMonitorTest.install. scan installs the given packages, builds the
 * activity and waits for its scan to end. boost taps the button and idles for one second. result
 * checks that BoostResultActivity was started and this screen is finishing, then returns the
 * boost_percent it was sent, or −1 if that extra is missing.
 */
package com.star.happy.speedtest.toolbox.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.Prefs;
import com.star.happy.speedtest.util.ProcessMonitorTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMonitorTest.Memory.class)
public class BoostActivityTest {
    private BoostActivity scan(String... pkgs) throws InterruptedException {
        for (String pkg : pkgs) {
            ProcessMonitorTest.install(pkg, 0, true);
        }
        BoostActivity a = Robolectric.buildActivity(BoostActivity.class).setup().get();
        // The scan ends either with the boost button shown or with the activity finishing. Each of
        // up to 100 rounds moves both simulated time and real time forward, because the scan work
        // is not driven by the looper alone.
        for (int i = 0; i < 100 && !a.isFinishing()
                && a.findViewById(R.id.tv_boost_btn).getVisibility() != View.VISIBLE; i++) {
            TestEnv.idle(300);
            Thread.sleep(20);
        }
        return a;
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static int boost(BoostActivity a) {
        a.findViewById(R.id.tv_boost_btn).performClick();
        TestEnv.idle(1000);
        return result(a);
    }

    private static int result(BoostActivity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(BoostResultActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(a.isFinishing());
        return next.getIntExtra("boost_percent", -1);
    }

    @Test
    public void boostEndsSelectedAppsAndOpensResult() throws Exception {
        BoostActivity a = scan("com.a", "com.b");
        RecyclerView list = a.findViewById(R.id.rv_app_list);
        View first = list.getChildAt(0);
        // com.b is listed first even though it was installed second, and the second row's bar
        // shows 50.
        assertEquals("2 apps running in the background", text(a.findViewById(R.id.tv_app_num)));
        assertEquals("com.b", text(first.findViewById(R.id.tv_name)));
        assertEquals("4.00MB", text(first.findViewById(R.id.tv_mem)));
        assertEquals(50, ((ProgressBar) list.getChildAt(1).findViewById(R.id.progress_percent)).getProgress());

        // Tapping a row toggles its checkbox and updates the count, which uses the singular form
        // for one app.
        first.performClick();
        assertFalse(((CheckBox) first.findViewById(R.id.check_box)).isChecked());
        assertEquals("1 app running in the background", text(a.findViewById(R.id.tv_app_num)));
        first.performClick();
        assertEquals("2 apps running in the background", text(a.findViewById(R.id.tv_app_num)));

        String percent = text(a.findViewById(R.id.tv_boost_percent));
        // With every app selected, the boost passed on equals the percent shown after the scan,
        // and the list is emptied.
        assertEquals(percent, boost(a) + "%");
        assertEquals(0, list.getAdapter().getItemCount());
        ActivityManager am = (ActivityManager) a.getSystemService(Context.ACTIVITY_SERVICE);
        // The ActivityManager shadow keeps the last package passed to killBackgroundProcesses,
        // here com.a. Prefs holds a positive value under each ended package.
        assertEquals("com.a", shadowOf(am).getBackgroundPackage());
        assertTrue(Prefs.getLong("com.a", 0) > 0 && Prefs.getLong("com.b", 0) > 0);
    }

    @Test
    public void nothingSelectedToastsAndBackReturnsToToolbox() throws Exception {
        BoostActivity a = scan("com.a");
        ((RecyclerView) a.findViewById(R.id.rv_app_list)).getChildAt(0).performClick();
        // Unchecking the only app hides the count line.
        assertEquals(View.GONE, a.findViewById(R.id.tv_app_num).getVisibility());
        a.findViewById(R.id.tv_boost_btn).performClick();
        assertEquals(a.getString(R.string.boost_app_no_selected), ShadowToast.getTextOfLatestToast());
        // Nothing is ended, so no Prefs entry is written.
        assertEquals(0, Prefs.getLong("com.a", 0));

        a.findViewById(R.id.img_back).performClick();
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Back returns to MainActivity with view_pos 2.
        assertEquals(2, home.getIntExtra("view_pos", -1));
        assertTrue(a.isFinishing());
    }

    @Test
    public void partialSelectionIsCappedByScanPercentAndAnEmptyScanGivesZero() throws Exception {
        BoostActivity a = scan("com.a", "com.b", "com.c");
        int scanPercent = Integer.parseInt(text(a.findViewById(R.id.tv_boost_percent)).replace("%", ""));
        ((RecyclerView) a.findViewById(R.id.rv_app_list)).getChildAt(0).performClick();
        int percent = boost(a);
        // With one of three apps left unselected, the boost lands between 2 and the smaller of 4
        // and the scan percent. The skipped com.c gets no Prefs entry.
        assertTrue(percent + " of " + scanPercent, percent >= 2 && percent <= Math.min(4, scanPercent));
        assertEquals(0, Prefs.getLong("com.c", 0));

        // com.c is removed and nothing new is installed, so the rescan goes straight to the result
        // screen with a boost of 0.
        shadowOf(a.getPackageManager()).deletePackage("com.c");
        assertEquals(0, result(scan()));
    }
}

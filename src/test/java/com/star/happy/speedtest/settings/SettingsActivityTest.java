/*
 * Taps the gear on home, builds SettingsActivity from the intent it starts, and checks the version
 * label and that the clear-history row shows a ClearHistoryDialog.
 */
package com.star.happy.speedtest.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.MainActivityTest;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.view.ClearHistoryDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Test
    public void gearOpensSettingsWithVersionAndClearHistoryDialog() {
        MainActivity home = MainActivityTest.home(null).get();
        home.findViewById(R.id.iv_setting).performClick();
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());

        SettingsActivity s = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        // The expected version is a fixed string, so it must change whenever the app's version
        // name does.
        assertEquals("1.0.6.3", ((TextView) s.findViewById(R.id.tv_version)).getText().toString());
        s.findViewById(R.id.rl_clear_speed_history).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof ClearHistoryDialog && d.isShowing());
    }
}

/*
 * Drives MainActivity under Robolectric to check that the bottom navigation and the view pager
 * stay in step, and that launch extras choose the page or start a test. It also checks that the
 * pages still respond after the activity is recreated, that back presses remove gift drops before
 * any rating prompt, and that a pushed upgrade is saved and can be opened. Each test opens home
 * through home(), so any dialog it checks comes from the action under test and not from start-up.
 */
package com.star.happy.speedtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.speedtest.d.SpeedTester;
import com.star.happy.speedtest.util.Prefs;
import com.star.happy.speedtest.view.RateDialog;
import com.star.happy.speedtest.view.UpgradeDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Opens home; the download its first resume starts goes where the build points it (local). */
    public static ActivityController<MainActivity> home(Intent intent) {
        // SpeedTester is a shared singleton, so a run left over from an earlier test is stopped
        // here and the speed button starts enabled.
        SpeedTester.getInstance().stop();
        // Turns off the rating dialog on resume, so ShadowDialog.getLatestDialog() only sees
        // dialogs opened by the test's own actions.
        MainActivity.setShowRateDialogOnResume(false);
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    @Test
    public void pagesFollowNavigationAndLaunchExtras() {
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
        // view_pos 2 selects the third page, the toolbox, and home logs home_position_toolbox for
        // it.
        ActivityController<MainActivity> c = home(new Intent(TestEnv.app(), MainActivity.class).putExtra("view_pos", 2));
        ViewPager pager = c.get().findViewById(R.id.view_pager);
        BottomNavigationView nav = c.get().findViewById(R.id.bottom_nav_view);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.id.navigation_toolbox, nav.getSelectedItemId());
        assertTrue(TestEnv.events().contains("home_position_toolbox"));
        // The tabs are listed in pager order, so tabs[i] is the menu item for page i.
        int[] tabs = {R.id.navigation_speedtest, R.id.navigation_wifi, R.id.navigation_toolbox, R.id.navigation_history};
        for (int i = 0; i < 4; i++) {
            // Selecting tabs in reverse while setting pages forward checks the sync both ways:
            // with i = 1, selecting tabs[2] moves the pager to page 2, then setCurrentItem(1) must
            // select navigation_wifi.
            nav.setSelectedItemId(tabs[3 - i]);
            assertEquals(3 - i, pager.getCurrentItem());
            pager.setCurrentItem(i);
            assertEquals(tabs[i], nav.getSelectedItemId());
        }

        // test_speed reaches the already running activity through onNewIntent, with pause before
        // and resume after as the lifecycle requires.
        c.pause().newIntent(new Intent(TestEnv.app(), MainActivity.class).putExtra("test_speed", true)).resume();
        // Posted work must run first; afterwards the pager is back on page 0 and the disabled
        // button shows that a test has started.
        TestEnv.idle(200);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.id.navigation_speedtest, nav.getSelectedItemId());
        assertFalse(c.get().findViewById(R.id.tv_btn_speed_test).isEnabled());
        assertTrue(TestEnv.events().contains("speed_from_SpeedFragment"));
    }

    @Test
    public void pagesStillAnswerAfterTheActivityIsRecreated() {
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
        // recreate() rebuilds the activity and its pages, so resetToSpeedTest has to reach the new
        // fragments for the button to end up disabled.
        ActivityController<MainActivity> c = home(null).recreate();
        c.get().resetToSpeedTest();
        assertFalse(c.get().findViewById(R.id.tv_btn_speed_test).isEnabled());
    }

    @Test
    public void backClearsGiftDropsFirstThenPromptsRating() {
        // Backdates the first open by five hours (5 × 3,600,000 ms) before home opens; with that
        // age, the second back press below shows the rating dialog.
        Prefs.setLong("first_open_time", System.currentTimeMillis() - 5 * 3600_000L);
        MainActivity a = home(null).get();
        ViewGroup drops = a.findViewById(R.id.fl_drop_container);
        // Each click on the christmas image adds one view to the drop container.
        a.findViewById(R.id.iv_ad_christmas).performClick();
        assertEquals(1, drops.getChildCount());

        // The first back only clears the drops and shows no dialog; the second shows RateDialog
        // and leaves the activity open.
        a.onBackPressed();
        assertEquals(0, drops.getChildCount());
        assertNull(ShadowDialog.getLatestDialog());
        a.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertFalse(a.isFinishing());
    }

    @Test
    public void pushedUpgradeIsStoredAndPromptOpensIt() {
        String url = "https://example.com/speedtest.apk";
        Bundle push = new Bundle();
        push.putString("upgrade_url", url);
        // push_upgrade carries a Bundle whose upgrade_url home saves in Prefs before showing
        // UpgradeDialog.
        home(new Intent(TestEnv.app(), MainActivity.class).putExtra("push_upgrade", push));
        assertEquals(url, Prefs.getUpgradeUrl());

        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof UpgradeDialog && d.isShowing());
        // OK starts an ACTION_VIEW intent on the saved URL, read from the application's shadow.
        d.findViewById(R.id.ok).performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
    }
}

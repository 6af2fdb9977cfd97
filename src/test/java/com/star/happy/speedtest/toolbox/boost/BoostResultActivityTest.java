/*
 * Tests BoostResultActivity: the text it builds from boost_percent, the reveal that waits for the
 * window to become visible, and where each shortcut leads. click taps a view and returns the next
 * started intent, and assertOpens compares that intent's target class.
 */
package com.star.happy.speedtest.toolbox.boost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.star.happy.speedtest.AppConfig;
import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.toolbox.signal.SignalActivity;
import com.star.happy.speedtest.toolbox.wifidetect.WifiDetectActivity;
import com.star.happy.speedtest.view.RateDialog;
import com.star.happy.speedtest.view.RateDialogTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BoostResultActivityTest {
    private static Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void showsGainRevealsInTurnAndOffersShortcuts() {
        // The lifecycle stops short of visible() so the state before the window shows can be
        // checked. setup() would also call visible.
        ActivityController<BoostResultActivity> c = Robolectric.buildActivity(BoostResultActivity.class,
                new Intent().putExtra("boost_percent", 7)).create().start().postCreate(null).resume();
        BoostResultActivity a = c.get();
        TextView content = a.findViewById(R.id.tv_res_content);
        View tools = a.findViewById(R.id.ll_bottom_tools);
        assertEquals("Phone speed improved by 7%", content.getText().toString());
        assertEquals(View.VISIBLE, a.findViewById(R.id.tv_res_title).getVisibility());
        assertEquals(View.INVISIBLE, content.getVisibility());
        assertEquals(View.GONE, tools.getVisibility());
        // The content and tools appear only once the window becomes visible.
        c.visible();
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(View.VISIBLE, tools.getVisibility());

        // The speed row asks MainActivity to start a test through test_speed.
        assertTrue(click(a, R.id.rl_speed).getBooleanExtra("test_speed", false));
        assertOpens(SignalActivity.class, click(a, R.id.rl_signal));
        assertOpens(WifiDetectActivity.class, click(a, R.id.rl_detect));
        // History opens MainActivity at view_pos 3, and back below opens it at 2.
        assertEquals(3, click(a, R.id.rl_history).getIntExtra("view_pos", -1));
        // A mail app must resolve before contact-us can start its SENDTO intent.
        RateDialogTest.installMailApp();
        assertEquals(Intent.ACTION_SENDTO, click(a, R.id.rl_contact_us).getAction());
        Intent share = click(a, R.id.rl_share_us).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + AppConfig.storeUrl));
        a.findViewById(R.id.rl_rate_us).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);

        Intent back = click(a, R.id.img_back);
        assertOpens(MainActivity.class, back);
        assertEquals(2, back.getIntExtra("view_pos", -1));
    }

    @Test
    public void zeroPercentSaysNothingToBoost() {
        // Without a boost_percent extra the value is treated as zero, which shows the
        // nothing-to-boost text.
        TextView content = Robolectric.buildActivity(BoostResultActivity.class).setup().get()
                .findViewById(R.id.tv_res_content);
        assertEquals(TestEnv.app().getString(R.string.boost_res_nothing), content.getText().toString());
    }
}

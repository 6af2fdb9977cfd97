/*
 * Checks both paths through the splash screen. On a first launch it shows the privacy form and
 * moves on only once the box is ticked and Agree is pressed. On a later launch, with consent
 * already stored, it animates the icon, shows the title only when the window becomes visible, and
 * then opens home with the launch extras translated.
 */
package com.star.happy.speedtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void consentIsAskedThenStoredAndHomeOpens() {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_privacy).getVisibility());
        View agree = a.findViewById(R.id.tv_agree);
        assertEquals(View.VISIBLE, agree.getVisibility());

        // Pressing Agree with the box unticked shows a toast and stores nothing; waiting 2 s
        // confirms that no start was merely delayed.
        agree.performClick();
        assertEquals(a.getString(R.string.privacy_agree_content), ShadowToast.getTextOfLatestToast());
        assertFalse(Prefs.isPrivacyAgreed());
        TestEnv.idle(2000);
        assertNull(shadowOf(a).getNextStartedActivity());

        CheckBox box = a.findViewById(R.id.check_box);
        // Each tap on fl_check toggles the box, and tapping the agreement text also ticks it.
        a.findViewById(R.id.fl_check).performClick();
        assertTrue(box.isChecked());
        a.findViewById(R.id.fl_check).performClick();
        assertFalse(box.isChecked());
        a.findViewById(R.id.tv_agree_privacy).performClick();
        assertTrue(box.isChecked());

        // With the box ticked, Agree stores consent and logs 1063google at once, while home starts
        // only after a delay that fits within 1000 ms.
        agree.performClick();
        assertTrue(Prefs.isPrivacyAgreed());
        assertTrue(TestEnv.events().contains("1063google"));
        TestEnv.idle(1000);
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void laterLaunchPlaysIntroThenRoutesTheLaunchExtras() {
        Prefs.agreePrivacy();
        // Stopping at resume without visible() keeps the title hidden until c.visible() is called
        // below.
        ActivityController<SplashActivity> c = Robolectric.buildActivity(SplashActivity.class,
                new Intent(TestEnv.app(), SplashActivity.class).putExtra("noti_op", "1")).create().start().resume();
        SplashActivity a = c.get();
        View icon = a.findViewById(R.id.iv_icon);
        View title = a.findViewById(R.id.tv_title);
        assertEquals(View.GONE, a.findViewById(R.id.ll_privacy).getVisibility());
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertNotNull(icon.getAnimation());
        assertEquals(View.GONE, title.getVisibility());
        c.visible();
        assertEquals(View.VISIBLE, title.getVisibility());
        assertNull(shadowOf(a).getNextStartedActivity());
        // Nothing has started before the idle; within 1 s, noti_op "1" becomes test_speed on the
        // intent for home.
        TestEnv.idle(1000);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("test_speed", false));
        assertTrue(a.isFinishing());
        // The topic subscription is logged under the default English locale.
        assertTrue(TestEnv.events().contains("subscribe_true_English"));
    }
}

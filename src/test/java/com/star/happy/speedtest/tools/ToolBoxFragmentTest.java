/*
 * Opens MainActivity on the tools page and taps each tool row. It checks which activity, mail
 * intent, dialog or share chooser each row produces. The activity field must be set before tap is
 * called, and every expected intent is read from the shadow's started-activity queue.
 */
package com.star.happy.speedtest.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.star.happy.speedtest.AppConfig;
import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.toolbox.boost.BoostActivity;
import com.star.happy.speedtest.toolbox.signal.SignalActivity;
import com.star.happy.speedtest.toolbox.wifidetect.WifiDetectActivity;
import com.star.happy.speedtest.util.Prefs;
import com.star.happy.speedtest.view.RateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ToolBoxFragmentTest {
    private MainActivity activity;

    /**
     * Clicks the view and returns the next intent the activity started, or null if the click
     * started none. Reading the intent removes it from the queue, so each tap sees only its own
     * intent.
     */
    private Intent tap(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void toolsOpenTheirScreensMailRatingAndShare() {
        Prefs.recordFirstOpenTime();
        // view_pos 2 opens the page that holds the tool rows; the 100 ms idle lets posted setup
        // work run before any row is clicked.
        Intent start = new Intent(TestEnv.app(), MainActivity.class).putExtra("view_pos", 2);
        activity = Robolectric.buildActivity(MainActivity.class, start).setup().get();
        TestEnv.idle(100);

        assertEquals(BoostActivity.class.getName(), tap(R.id.rl_boost).getComponent().getClassName());
        assertEquals(SignalActivity.class.getName(), tap(R.id.rl_signal).getComponent().getClassName());
        assertEquals(WifiDetectActivity.class.getName(),
                tap(R.id.rl_detect).getComponent().getClassName());

        // With no app resolving a mailto intent, contact-us starts nothing.
        assertNull(tap(R.id.rl_contact_us));
        Intent mail = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "org.example.mail";
        mailApp.activityInfo.name = "org.example.mail.Compose";
        // Registering a resolver for ACTION_SENDTO with mailto: makes the same tap start the mail
        // intent.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mail, mailApp);
        Intent sent = tap(R.id.rl_contact_us);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:", sent.getDataString());

        // Rating opens a RateDialog in place instead of starting an activity.
        assertNull(tap(R.id.rl_rate_us));
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        Intent chooser = tap(R.id.rl_share_us);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the real share intent in EXTRA_INTENT, and its text must hold both
        // the share message and the store link.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String text = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(activity.getString(R.string.share_text)));
        assertTrue(text, text.contains(AppConfig.storeUrl));
    }
}

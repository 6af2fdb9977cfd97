/*
 * Exercises RateDialog: the automatic prompt on MainActivity, what each star rating does when
 * confirmed or cancelled, and the timing rules in showIfNeeded. Results are read back through
 * Prefs, the events TestEnv records, the shadow's started activities and the latest toast. The
 * rate helper idles before clicking because a star only counts once the stars have finished
 * animating in.
 */
package com.star.happy.speedtest.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.star.happy.speedtest.AppConfig;
import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.toolbox.boost.BoostResultActivity;
import com.star.happy.speedtest.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateDialogTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    /** Lets the stars animate in, then picks one and presses OK or Cancel. */
    private static void rate(Dialog d, int star, int button) {
        // Two seconds lets the star animation end; a click before then leaves OK disabled, as the
        // first test checks.
        TestEnv.idle(2000);
        d.findViewById(star).performClick();
        d.findViewById(button).performClick();
    }

    @Test
    public void firstResumePromptsAndFiveStarsOpenTheStore() {
        // With this flag cleared, going from create through resume neither shows the dialog nor
        // records a first-open time.
        MainActivity.setShowRateDialogOnResume(false);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class)
                .create().start().postCreate(null).resume();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, Prefs.getFirstOpenTime());
        Activity main = c.visible().get();
        // Becoming visible and idling 400 ms shows the dialog and records the first-open time.
        TestEnv.idle(400);
        RateDialog d = (RateDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertTrue(Prefs.getFirstOpenTime() > 0);
        d.findViewById(R.id.iv_star5).performClick();
        assertFalse(d.findViewById(R.id.ok).isEnabled());

        // Five stars plus OK open the store URL, show the scroll-down toast, save a score of 5,
        // log rate_star_5 and dismiss the dialog.
        rate(d, R.id.iv_star5, R.id.ok);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(AppConfig.storeUrl, store.getDataString());
        assertEquals(main.getString(R.string.score_dialog_toast_scroll_down_score_midrop),
                ShadowToast.getTextOfLatestToast());
        assertEquals(5, Prefs.getInt("explorer_score", 0));
        assertTrue(TestEnv.events().contains("rate_star_5"));
        assertFalse(TestEnv.events().contains("rate_cancel"));
        assertFalse(d.isShowing());
    }

    /**
     * Registers an app for mailto: SENDTO so a feedback mail can resolve.
     */
    public static void installMailApp() {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.mail";
        mail.activityInfo.name = "com.mail.Compose";
        shadowOf(TestEnv.app().getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
    }

    @Test
    public void lowScoreSendsFeedbackMailAndCancelIsLogged() {
        installMailApp();
        Activity a = Robolectric.buildActivity(BoostResultActivity.class).setup().get();
        a.findViewById(R.id.rl_rate_us).performClick();
        // Three stars plus OK start a SENDTO feedback intent and save a score of 3.
        rate(ShadowDialog.getLatestDialog(), R.id.iv_star3, R.id.ok);
        assertEquals(Intent.ACTION_SENDTO, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(3, Prefs.getInt("explorer_score", 0));
        assertFalse(TestEnv.events().contains("rate_cancel"));

        a.findViewById(R.id.rl_rate_us).performClick();
        // Cancel logs rate_cancel, starts nothing, and keeps the earlier score of 3 even though
        // one star was picked.
        rate(ShadowDialog.getLatestDialog(), R.id.iv_star1, R.id.cancel);
        assertTrue(TestEnv.events().contains("rate_cancel"));
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(3, Prefs.getInt("explorer_score", 0));
    }

    @Test
    public void showIfNeededWaitsFourHoursAndThirtyDaysAndStopsAfterFive() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        long now = System.currentTimeMillis();
        // Three hours since first open is too early. At five hours the dialog shows, and the show
        // count becomes 1.
        Prefs.setLong("first_open_time", now - 3 * HOUR);
        assertFalse(RateDialog.showIfNeeded(a));
        assertNull(ShadowDialog.getLatestDialog());

        Prefs.setLong("first_open_time", now - 5 * HOUR);
        assertTrue(RateDialog.showIfNeeded(a));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, Prefs.getSpeedRateDialogShowCount());
        // Right after a show, another call is refused.
        assertFalse(RateDialog.showIfNeeded(a));

        // A last show 31 days ago allows a second prompt, bringing the count to 2.
        Prefs.setLong("last_score_show_time", now - 31 * 24 * HOUR);
        assertTrue(RateDialog.showIfNeeded(a));
        assertEquals(2, Prefs.getSpeedRateDialogShowCount());

        Prefs.setLong("last_score_show_time", now - 31 * 24 * HOUR);
        // A stored score of 5 blocks the prompt even after the 31-day gap.
        Prefs.setInt("explorer_score", 5);
        assertFalse(RateDialog.showIfNeeded(a));
    }
}

/*
 * Robolectric tests open SpeedResultActivity with a fixed result intent and check what it shows,
 * the order in which its sections appear, where its shortcut rows lead, and the location prompt
 * for an unknown network name. setUp reports a Wi-Fi connection, and each test builds the screen
 * through open. It then polls with await while TestEnv.idle moves simulated time forward. tearDown
 * stops the shared SpeedTester singleton so a run started by one test cannot reach the next.
 */
package com.star.happy.speedtest.speedtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.star.happy.speedtest.AppConfig;
import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.speedtest.d.SpeedTester;
import com.star.happy.speedtest.toolbox.boost.BoostActivity;
import com.star.happy.speedtest.toolbox.signal.SignalActivity;
import com.star.happy.speedtest.toolbox.wifidetect.WifiDetectActivity;
import com.star.happy.speedtest.view.ClearHistoryDialog2;
import com.star.happy.speedtest.view.RateDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpeedResultActivityTest {

    @Before
    public void setUp() {
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
    }

    @After
    public void tearDown() {
        SpeedTester.getInstance().stop();
    }

    /**
     * Pausing the Choreographer stops frame-driven animations from finishing on their own, so the
     * reveal only advances when TestEnv.idle is called. The extras match what the speed page
     * sends: three preformatted strings, the network name and net_percent as an int.
     */
    private static SpeedResultActivity open(String ssid) {
        ShadowChoreographer.setPaused(true);
        Intent intent = new Intent(TestEnv.app(), SpeedResultActivity.class)
                .putExtra("delay", "35ms").putExtra("speed_download", "12.5Mbps")
                .putExtra("speed_upload", "11.0Mbps").putExtra("net_name", ssid)
                .putExtra("net_percent", 39);
        return Robolectric.buildActivity(SpeedResultActivity.class, intent).setup().get();
    }

    private static View await(Activity a, int id) {
        View v = a.findViewById(id);
        // Polls at most 100 times in 50 ms idle steps, which gives a view about 5 seconds of
        // simulated time to become visible before the assertion fails.
        for (int i = 0; i < 100 && v.getVisibility() != View.VISIBLE; i++) TestEnv.idle(50);
        assertEquals(View.VISIBLE, v.getVisibility());
        return v;
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsResultAndRevealsSectionsInTurnThenGuide() {
        SpeedResultActivity a = open("Home");
        assertEquals("35ms", text(a, R.id.tv_des_ping));
        assertEquals("12.5Mbps", text(a, R.id.tv_des_download));
        assertEquals("11.0Mbps", text(a, R.id.tv_des_upload));
        assertEquals("Home", text(a, R.id.tv_result_title));
        // The int extra 39 is shown as "39.0%", so the activity formats the percent as a decimal
        // before putting it into the string resource.
        assertEquals(a.getString(R.string.tv_speed_result_des, "39.0%"), text(a, R.id.tv_net_percent));
        await(a, R.id.ll_net);
        // Checking GONE right after the previous section appears shows that each section waits for
        // the one before it instead of all appearing at once.
        assertEquals(View.GONE, a.findViewById(R.id.cons_des_res).getVisibility());
        await(a, R.id.cons_des_res);
        assertEquals(View.GONE, a.findViewById(R.id.ll_bottom_tools).getVisibility());
        await(a, R.id.ll_bottom_tools);
        await(a, R.id.guide_view);
    }

    @Test
    public void shortcutsOpenTheirScreensAndHistoryReturnsToHistoryPage() {
        TestEnv.connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SpeedResultActivity a = open("Home");
        // A fake mail app that resolves ACTION_SENDTO mailto: gives the contact row a handler for
        // its intent.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "mail";
        mail.activityInfo.name = "mail.Compose";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);

        a.findViewById(R.id.rl_contact_us).performClick();
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("mailto:", started.getDataString());
        assertArrayEquals(new String[]{"support@feedback.example"}, started.getStringArrayExtra(Intent.EXTRA_EMAIL));
        a.findViewById(R.id.rl_rate_us).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        a.findViewById(R.id.rl_share_us).performClick();
        // The started intent is a chooser, and the actual send intent sits inside it under
        // EXTRA_INTENT.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.getString(R.string.share_text) + "\n" + AppConfig.storeUrl, share.getStringExtra(Intent.EXTRA_TEXT));
        // Contact, rate and share leave this screen open, while each tool row below also finishes
        // it.
        assertFalse(a.isFinishing());

        // The two arrays are parallel: clicking rows[i] must start screens[i].
        int[] rows = {R.id.rl_boost, R.id.rl_signal, R.id.rl_detect};
        Class<?>[] screens = {BoostActivity.class, SignalActivity.class, WifiDetectActivity.class};
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
        a.findViewById(R.id.rl_history).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The result code is passed back to MainActivity with 4098, the request code
        // SpeedTestFragmentTest sees when this screen is started. MainActivity then moves its
        // ViewPager to page index 3.
        shadowOf(main).callOnActivityResult(4098, shadowOf(a).getResultCode(), null);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
    }

    @Test
    public void unknownSsidAsksForLocationAfterTheGuideWhichShowsOnce() {
        // "<unknown ssid>" is the name Android reports when the Wi-Fi name is hidden, for example
        // without location permission.
        SpeedResultActivity a = open("<unknown ssid>");
        // The location prompt appears only after the guide is tapped away.
        await(a, R.id.guide_view).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.guide_view).getVisibility());
        ClearHistoryDialog2 prompt = (ClearHistoryDialog2) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.dialog_get_location_title), ((TextView) prompt.findViewById(R.id.title)).getText().toString());
        // Even after cancel, the activity still requests fine and coarse location.
        prompt.findViewById(R.id.cancel).performClick();
        assertFalse(prompt.isShowing());
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);

        // A second screen in the same test never shows the guide, even after one more simulated
        // second once its tools are visible. So the guide is shown at most once across activity
        // instances.
        SpeedResultActivity again = open("Home");
        await(again, R.id.ll_bottom_tools);
        TestEnv.idle(1000);
        assertEquals(View.GONE, again.findViewById(R.id.guide_view).getVisibility());
    }
}

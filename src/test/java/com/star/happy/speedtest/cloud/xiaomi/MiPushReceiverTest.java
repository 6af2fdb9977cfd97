/*
 * Sends MiPush broadcasts to the app's own package and checks how the receiver handles each kind
 * of message. Arrived and pass-through messages open nothing, and arrivals are logged to both
 * analytics tags. A click opens the splash screen when home is not running and the target screen
 * directly when it is. MainActivity.isRunning is static, so tests set it themselves and it is
 * reset after each one.
 */
package com.star.happy.speedtest.cloud.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.SplashActivity;
import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.toolbox.boost.BoostActivity;
import com.star.happy.speedtest.toolbox.signal.SignalActivity;
import com.star.happy.speedtest.util.Prefs;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MiPushReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Wraps a message whose extras hold the given noti_op and a fixed upgrade_url. Idling the
     * looper lets the receiver run, and the result is the next activity started on the
     * application, or null if none was.
     */
    private Intent deliver(String type, String op) {
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_TYPE, type)
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE,
                        new MiPushMessage("c", "d",
                                Map.of("noti_op", op, "upgrade_url", "http://up"))));
        TestEnv.idle(0);
        return shadowOf(app).getNextStartedActivity();
    }

    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Resets the static flag so a true value does not leak into other tests.
     */
    @After
    public void stopMain() {
        MainActivity.isRunning = false;
    }

    @Test
    public void clickRoutesWhetherOrNotHomeRunsAndArrivalsAreLogged() {
        TestEnv.idle(0); // delivers the register result of the app's start
        assertNull(deliver(PushMessageReceiver.TYPE_ARRIVED, "2"));
        // The first UmengAnalytics line records the arrival together with its extras map.
        assertEquals("mi_push_arrived {noti_op=2, upgrade_url=http://up}",
                ShadowLog.getLogsForTag("UmengAnalytics").get(0).msg);
        assertTrue(TestEnv.events().contains("mi_push_arrived"));
        assertNull(deliver(PushMessageReceiver.TYPE_PASS_THROUGH, "2"));

        MainActivity.isRunning = false;
        // With home not running, a click opens SplashActivity carrying upgrade_url; once consent
        // is stored, the splash forwards op "2" to BoostActivity within 1 s.
        Intent splash = deliver(PushMessageReceiver.TYPE_CLICKED, "2");
        assertOpens(SplashActivity.class, splash);
        assertEquals("http://up", splash.getStringExtra("upgrade_url"));
        Prefs.agreePrivacy();
        SplashActivity s = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
        TestEnv.idle(1000);
        assertOpens(BoostActivity.class, shadowOf(s).getNextStartedActivity());

        // With home running, the same click goes straight to BoostActivity.
        MainActivity.isRunning = true;
        assertOpens(BoostActivity.class, deliver(PushMessageReceiver.TYPE_CLICKED, "2"));
    }

    @Test
    public void runningHomeRoutesByNotiOp() {
        MainActivity.isRunning = true;
        // Ops map as in FcmManager: "1" sets test_speed, "3" opens SignalActivity, "4" wraps
        // upgrade_url in push_upgrade, an unknown op opens plain home, and an empty op starts
        // nothing.
        assertTrue(deliver(PushMessageReceiver.TYPE_CLICKED, "1").getBooleanExtra("test_speed", false));
        assertOpens(SignalActivity.class, deliver(PushMessageReceiver.TYPE_CLICKED, "3"));
        Intent upgrade = deliver(PushMessageReceiver.TYPE_CLICKED, "4");
        assertOpens(MainActivity.class, upgrade);
        assertEquals("http://up", upgrade.getBundleExtra("push_upgrade").getString("upgrade_url"));
        Intent unknown = deliver(PushMessageReceiver.TYPE_CLICKED, "9");
        assertOpens(MainActivity.class, unknown);
        assertNull(unknown.getExtras());
        assertNull(deliver(PushMessageReceiver.TYPE_CLICKED, ""));
    }
}

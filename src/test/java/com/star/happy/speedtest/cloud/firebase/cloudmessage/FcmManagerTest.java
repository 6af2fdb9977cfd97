/*
 * Checks how getFcmIntent turns a push bundle into a screen intent by its noti_op. It also checks
 * that routing subscribes to a topic named after the locale's language, with non-ASCII letters
 * percent-encoded.
 */
package com.star.happy.speedtest.cloud.firebase.cloudmessage;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.toolbox.boost.BoostActivity;
import com.star.happy.speedtest.toolbox.signal.SignalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FcmManagerTest {
    /**
     * The activity is built but never created; it only serves as the Context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    private Intent route(Bundle bundle) {
        return FcmManager.getFcmIntent(activity, bundle);
    }

    private Intent route(String op) {
        Bundle b = new Bundle();
        b.putString("noti_op", op);
        return route(b);
    }

    private static void assertOpens(Class<?> screen, Intent i) {
        assertEquals(screen.getName(), i.getComponent().getClassName());
    }

    @Test
    public void routesByNotiOp() {
        // A null bundle and an unknown op both give a plain MainActivity intent with no extras.
        for (Intent plain : new Intent[] {route((Bundle) null), route("9")}) {
            assertOpens(MainActivity.class, plain);
            assertNull(plain.getExtras());
        }
        assertTrue(route("1").getBooleanExtra("test_speed", false));
        assertOpens(BoostActivity.class, route("2"));
        assertOpens(SignalActivity.class, route("3"));
        Bundle push = new Bundle();
        push.putString("noti_op", "4");
        Intent upgrade = route(push);
        assertOpens(MainActivity.class, upgrade);
        // Op "4" passes the very same Bundle instance on as push_upgrade.
        assertSame(push, upgrade.getBundleExtra("push_upgrade"));
    }

    @Test
    @Config(qualifiers = "fr")
    public void subscribesToALanguageWithAccentsByAnAcceptedTopicName() {
        route((Bundle) null);
        // Under fr the language name's ç goes out as UTF-8 %C3%A7; the logged events are the
        // failure message.
        assertTrue(TestEnv.events().toString(), TestEnv.events().contains("subscribe_true_fran%C3%A7ais"));
    }
}

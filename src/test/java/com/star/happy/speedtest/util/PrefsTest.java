/*
 * Checks that Prefs.checkVersionUpgrade clears the saved upgrade URL only when the stored app
 * version differs from the running one, and that it then records the running version.
 */
package com.star.happy.speedtest.util;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.star.happy.speedtest.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void upgradeUrlIsForgottenOnlyAfterAnUpgrade() {
        // The same preferences file Prefs uses, written directly so the test can plant an older
        // version.
        SharedPreferences sp = TestEnv.app().getSharedPreferences("speed_prefs", 0);
        String url = "https://example.com/speedtest.apk";
        sp.edit().clear().putString("app_version", "1.0.6.2").putString("upgrade_url", url).commit();
        Prefs.checkVersionUpgrade();
        assertEquals("", Prefs.getUpgradeUrl());
        assertEquals("1.0.6.3", sp.getString("app_version", null));

        Prefs.setUpgradeUrl(url);
        // The versions now match, so a URL set after the upgrade survives.
        Prefs.checkVersionUpgrade();
        assertEquals(url, Prefs.getUpgradeUrl());

        sp.edit().clear().commit();
        // Having no stored version at all also counts as an upgrade.
        Prefs.checkVersionUpgrade();
        assertEquals("", Prefs.getUpgradeUrl());
        assertEquals("1.0.6.3", sp.getString("app_version", null));
    }
}

/*
 * Checks that the splash link and the settings row both open WebViewActivity with the bundled
 * privacy page for the current locale. It also checks that back steps through the web history
 * before finishing, and that an intent without a url finishes at once.
 */
package com.star.happy.speedtest;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    /**
     * The locale adds the suffix, "_en.html" by default or ".html" under zh-rCN.
     */
    private static final String PAGE = "file:///android_asset/speed_privacy";

    /** The intents opened by the Splash link and by the Settings row. */
    private static Intent[] openPrivacy() {
        // Both screens are built in one call, and each started intent is read from the shadow of
        // the activity that launched it.
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.findViewById(R.id.tv_privacy).performClick();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.rl_privacy).performClick();
        Intent[] opened = {shadowOf(splash).getNextStartedActivity(), shadowOf(settings).getNextStartedActivity()};
        for (Intent i : opened) {
            assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
        }
        return opened;
    }

    @Test
    public void privacyPageShowsBundledPageAndBackWalksHistory() {
        Intent[] opened = openPrivacy();
        assertEquals(PAGE + "_en.html", opened[0].getStringExtra("url"));
        assertEquals(PAGE + "_en.html", opened[1].getStringExtra("url"));

        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, opened[0]).setup().get();
        WebView web = (WebView) ((ViewGroup) a.findViewById(R.id.fl_container)).getChildAt(0);
        ShadowWebView sw = shadowOf(web);
        assertEquals(PAGE + "_en.html", sw.getLastLoadedUrl());
        // With two history entries, the first back goes back one page (one goBack) and keeps the
        // activity; the second back finishes it.
        sw.pushEntryToHistory(PAGE + "_en.html");
        sw.pushEntryToHistory("https://example.com/terms");
        a.onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(a.isFinishing());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void chinaGetsTheChinesePage() {
        for (Intent i : openPrivacy()) {
            assertEquals(PAGE + ".html", i.getStringExtra("url"));
        }
    }

    @Test
    public void emptyUrlFinishes() {
        // With no intent there is no url extra, so the activity finishes during setup.
        assertTrue(Robolectric.buildActivity(WebViewActivity.class).setup().get().isFinishing());
    }
}

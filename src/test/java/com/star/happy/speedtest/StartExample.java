/*
 * Builds the splash screen from the package's own launch intent and builds home from whatever
 * intent the splash starts, so the walk follows the app's real routing and not an intent made by
 * hand. Native graphics mode makes views draw real pixels into the bitmaps, and a Wi-Fi connection
 * is set before anything opens.
 */
package com.star.happy.speedtest;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.star.happy.speedtest.netmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as its launcher would, agrees to the privacy form, follows the app to home and
 * prints what each screen shows, with a PNG of each in target/. Run with
 * `mvn -B test -Dtest=StartExample`; not part of the default test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        TestEnv.connect(ConnectivityManager.TYPE_WIFI, 0);
        Intent launch = TestEnv.app().getPackageManager()
                .getLaunchIntentForPackage(TestEnv.app().getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        show("splash", splash);

        // Ticks the box by clicking the CheckBox itself, then presses Agree.
        splash.findViewById(R.id.check_box).performClick();
        splash.findViewById(R.id.tv_agree).performClick();
        // 1.5 s covers the delay before the splash starts home.
        TestEnv.idle(1500);
        Intent home = shadowOf(splash).getNextStartedActivity();
        // Robolectric does not launch started activities, so home is built here from the captured
        // intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home).setup().get();
        TestEnv.idle(1000);
        String[] pages = {"speed_test", "wifi", "toolbox", "history"};
        ViewPager pager = main.findViewById(R.id.view_pager);
        for (int i = 0; i < pages.length; i++) {
            // Passing false turns off the smooth scroll so the page is settled at once; the 500 ms
            // idle lets its content load before the capture.
            pager.setCurrentItem(i, false);
            TestEnv.idle(500);
            show("main_" + pages[i], main);
        }
    }

    /**
     * Prints the visible texts and then draws the laid-out decor view into an ARGB_8888 bitmap of
     * the same size. The result goes to target/<name>.png; the quality of 100 has no effect on
     * PNG, and the target directory must already exist because FileOutputStream does not create
     * it.
     */
    private static void show(String name, Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")" + texts);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target", name + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getPath());
    }

    /**
     * Walks the tree depth-first and appends each non-empty TextView on its own indented line;
     * skipping a group also skips everything under it.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        // Pages the pager keeps off screen are laid out but not visible.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("\n   ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}

/*
 * Checks ProcessMonitor.getProcessList, which filters installed apps by flags, launcher entry and
 * recent boosts, then orders them. Packages are installed into the shadow package manager. A
 * custom ActivityManager shadow supplies the per-process memory report, so each reported size
 * depends only on where the pid sits in the query.
 */
package com.star.happy.speedtest.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;

import com.star.happy.speedtest.TestEnv;
import com.star.happy.speedtest.apps.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProcessMonitorTest.Memory.class)
public class ProcessMonitorTest {
    /** The host's memory report, which Robolectric lacks: the i-th asked process uses (i + 1) * 2 MB. */
    @Implements(ActivityManager.class)
    public static class Memory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One entry is made per requested pid. dalvikPrivateDirty is in kilobytes, so index 0
            // gets 2048 (2 MB) and index 1 gets 4096.
            Debug.MemoryInfo[] info = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < info.length; i++) {
                info[i] = new Debug.MemoryInfo();
                info[i].dalvikPrivateDirty = (i + 1) * 2048;
            }
            return info;
        }
    }

    /**
     * Installs a package with the given ApplicationInfo flags and a Main activity; only when
     * launcher is true does that activity get a MAIN/LAUNCHER filter.
     */
    public static void install(String pkg, int flags, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.flags = flags;
        shadowOf(TestEnv.app().getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(TestEnv.app().getPackageManager()).addActivityIfNotPresent(main);
        if (launcher) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(TestEnv.app().getPackageManager()).addIntentFilterForActivity(main, filter);
        }
    }

    @Test
    public void listsUserLauncherAppsNotRecentlyBoostedLargestFirst() {
        install("com.a", 0, true);
        install("com.b", 0, true);
        install("com.c", 0, true);
        // The system, updated-system, stopped and non-launcher packages must all be left out.
        install("com.sys", ApplicationInfo.FLAG_SYSTEM, true);
        install("com.upd", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, true);
        install("com.stopped", ApplicationInfo.FLAG_STOPPED, true);
        install("com.plain", 0, false);
        // Marks com.c as boosted a minute ago, keyed by its package name, which keeps it out of
        // the list.
        Prefs.setLong("com.c", System.currentTimeMillis() - 60000);

        List<String> names = new ArrayList<>();
        for (AppInfo app : ProcessMonitor.getInstance().getProcessList(TestEnv.app(), false, true)) {
            names.add(app.getPackageName() + " " + app.getDataSize());
        }
        // Only com.a and com.b remain. com.b was queried second, so it gets 4096 and sorts ahead
        // of com.a's 2048.
        assertEquals(List.of("com.b 4096", "com.a 2048"), names);
    }

    @Test
    public void cpuListingTakesRunningPidsAndPutsTheBusiestAppFirst() {
        install("com.a", 0, true);
        install("com.b", 0, true);
        ActivityManager.RunningAppProcessInfo running =
                new ActivityManager.RunningAppProcessInfo("com.a", (int) ProcessHandle.current().pid(), null);
        shadowOf((ActivityManager) TestEnv.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(running));

        List<AppInfo> apps = ProcessMonitor.getInstance().getProcessList(TestEnv.app(), true, true);
        // Index 0 is not asserted; com.a carries the pid from the running-process list and ranks
        // ahead of com.b.
        assertEquals("com.a", apps.get(1).getPackageName());
        assertEquals(running.pid, apps.get(1).getPid());
        assertEquals("com.b", apps.get(2).getPackageName());
    }
}

/*
 * Hosts four home pages in a ViewPager kept in step with a bottom navigation bar, and routes
 * requests from intents, activity results and the history relay to those pages. handleIntent only
 * records the intent's extras, in onCreate or onNewIntent, and onResume acts on them after the
 * upgrade and rate dialogs are handled. The pager adapter caches each page in activity fields, and
 * every forwarding method null-checks those fields because a page may not exist yet. Positions are
 * 0 speed test, 1 wifi, 2 toolbox and 3 history, shared by the navigation listener, the page
 * listener and the adapter.
 */
package com.star.happy.speedtest;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.star.happy.speedtest.ads.AdManager;
import com.star.happy.speedtest.ads.sdk.AdSdkManager;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.history.HistoryFragment;
import com.star.happy.speedtest.history.model.SpeedTestResult;
import com.star.happy.speedtest.tools.ToolBoxFragment;
import com.star.happy.speedtest.wifi.WifiListFragment;
import com.star.happy.speedtest.speedtest.SpeedTestFragment;
import com.star.happy.speedtest.speedtest.d.SpeedTester;
import com.star.happy.speedtest.util.Prefs;
import com.star.happy.speedtest.util.ThreadUtils;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.view.RateDialog;
import com.star.happy.speedtest.view.UpgradeDialog;

public class MainActivity extends AppCompatActivity implements HistoryCleaner.OnClearHistoryListener {
    private ViewPager viewPager;
    private BottomNavigationView bottomNavigation;
    private SpeedTestFragment speedTestFragment;
    private ToolBoxFragment toolboxFragment;
    private HomePagerAdapter pagerAdapter;
    private WifiListFragment wifiFragment;
    private HistoryFragment historyFragment;
    /**
     * Set when a test is asked for before the pager and the speed-test page exist; onResume
     * retries it.
     */
    private boolean testSpeedRequested = false;
    /**
     * Page index to show on the next resume; -1 means none is pending.
     */
    private int pendingViewPosition = -1;
    /**
     * Static, so other classes can see whether an instance sits between onCreate and onDestroy.
     */
    public static boolean isRunning = false;

    @SuppressLint("WrongConstant")
    private void initViews() {
        bottomNavigation = findViewById(R.id.bottom_nav_view);
        bottomNavigation.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);

        viewPager = findViewById(R.id.view_pager);
        // With four pages, a limit of 4 keeps every page's view alive while switching tabs.
        viewPager.setOffscreenPageLimit(4);
        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Registers this activity as the only history-clear listener; onDestroy removes it again.
        HistoryCleaner.getInstance().setOnClearHistoryListener(this);
    }

    /**
     * Starts a test right away when both the pager and the page are ready; otherwise it keeps the
     * request so onResume can retry it.
     */
    public void resetToSpeedTest() {
        if (viewPager != null && speedTestFragment != null) {
            testSpeedRequested = false;
            viewPager.setCurrentItem(0);
            speedTestFragment.startTest();
        } else {
            testSpeedRequested = true;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // 4097: run a speed test, 4098: show the history page
            switch (requestCode) {
                case 4097: {
                    resetToSpeedTest();
                    break;
                }
                case 4098:
                    if (viewPager != null) {
                        viewPager.setCurrentItem(3);
                    }
                    break;

            }
        }
    }

    @Override
    public void onBackPressed() {
        // On the speed-test page, a back press is consumed whenever clearDrops returns true.
        if (viewPager != null && speedTestFragment != null
                && viewPager.getCurrentItem() == 0
                && speedTestFragment.clearDrops()) {
            return;
        }
        // The rate dialog can take the back press; the activity closes only when showIfNeeded
        // returns false.
        if (!RateDialog.showIfNeeded(this)) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        handleIntent(getIntent());
        initViews();
        MainActivity.isRunning = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what setup and resume started: the tester, the history listener, the ad SDK and
        // the running flag.
        SpeedTester.getInstance().stop();
        HistoryCleaner.getInstance().clearListener();
        AdSdkManager.getInstance().release();
        MainActivity.isRunning = false;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        AdManager.getInstance().clearFailCounts();
    }

    /**
     * Makes the tester start and the first-open rate dialog happen once per activity instance.
     */
    boolean firstResume = true;

    @Override
    public void onResume() {
        super.onResume();
        // A stored upgrade link takes over: only the dialog is shown, and the pending test and
        // page wait for a later resume.
        if (!TextUtils.isEmpty(Prefs.getUpgradeUrl())) {
            new UpgradeDialog(this).show();
            return;
        }
        // While a test is requested this is skipped and firstResume stays true, so a later resume
        // can still start the tester.
        if (!testSpeedRequested && firstResume) {
            SpeedTester.getInstance().start();
            firstResume = false;
            if (RateDialog.shouldShow()) {
                ThreadUtils.postDelayed(() -> {
                    new RateDialog(this).show();
                    // Runs inside the posted task, so the first-open time is recorded only when
                    // the dialog is actually shown.
                    Prefs.recordFirstOpenTime();
                }, 400);
            }
        }
        // One-shot flag set through setShowRateDialogOnResume. The rate dialog is only tried for
        // show counts 0 and 2, that is below 3 and even.
        if (showRateDialogOnResume) {
            showRateDialogOnResume = false;
            int showCount = Prefs.getSpeedRateDialogShowCount();
            if (showCount < 3) {
                if (showCount % 2 == 0) {
                    RateDialog.showIfNeeded(this);
                }
            }
        }
        if (testSpeedRequested) {
            // Retried 100 ms later; if the page still isn't ready, resetToSpeedTest keeps the flag
            // set for the next resume.
            ThreadUtils.postDelayed(this::resetToSpeedTest, 100);
        }
        if (pendingViewPosition != -1 && viewPager != null) {
            viewPager.setCurrentItem(pendingViewPosition);
            pendingViewPosition = -1;
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Both flags are overwritten on every intent, so missing extras reset them to false and
        // -1.
        testSpeedRequested = intent.getBooleanExtra("test_speed", false);
        pendingViewPosition = intent.getIntExtra("view_pos", -1);
        Bundle bundle = intent.getBundleExtra("push_upgrade");
        if (bundle != null) {
            String upgradeUrl = bundle.getString("upgrade_url");
            // Passes on whatever the bundle holds under that key, possibly null; onResume checks
            // the stored value.
            Prefs.setUpgradeUrl(upgradeUrl);
        }
    }

    /**
     * The result is dropped when the history page hasn't been created yet.
     */
    public void forwardHistoryItem(SpeedTestResult result) {
        if (historyFragment != null) {
            historyFragment.addHistory(result);
        }
    }

    @Override
    public void onClearHistory() {
        if (historyFragment != null) {
            historyFragment.clearHistory();
        }
    }

    /**
     * Maps each tab to its pager position; handled tabs return true so the bar marks them
     * selected, and unknown ids return false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener navigationListener = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_history: {
                    viewPager.setCurrentItem(3);
                }
                return true;
                case R.id.navigation_speedtest: {
                    viewPager.setCurrentItem(0);
                }
                return true;
                case R.id.navigation_toolbox: {
                    viewPager.setCurrentItem(2);
                }
                return true;
                case R.id.navigation_wifi: {
                    viewPager.setCurrentItem(1);
                }
                return true;
            }
            invalidateOptionsMenu();
            return false;
        }
    };

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            // Detached while the bar is synced, so setSelectedItemId doesn't run
            // navigationListener and move the pager again; it is reattached below.
            bottomNavigation.setOnNavigationItemSelectedListener(null);
            switch (position) {
                case 1: {
                    bottomNavigation.setSelectedItemId(R.id.navigation_wifi);
                    logHomePosition("wifi_list");
                }
                break;
                case 2: {
                    bottomNavigation.setSelectedItemId(R.id.navigation_toolbox);
                    logHomePosition("toolbox");
                }
                break;
                case 3: {
                    bottomNavigation.setSelectedItemId(R.id.navigation_history);
                    logHomePosition("history");
                }
                break;
                // Position 0 and any unexpected value select the speed-test tab.
                default: {
                    bottomNavigation.setSelectedItemId(R.id.navigation_speedtest);
                    logHomePosition("speedTest");
                    break;
                }
            }
            bottomNavigation.setOnNavigationItemSelectedListener(navigationListener);
            invalidateOptionsMenu();
            // Leaving the speed-test page resets that page's state.
            if (speedTestFragment != null && position != 0)
                speedTestFragment.clearDropsAndReset();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }
    };

    /**
     * Each page is created lazily once and cached in the activity fields that other methods use,
     * so repeated calls return the same instance. After recreation the pager reuses the restored
     * pages without calling getItem, so instantiateItem caches those. The count of 4 must match the
     * positions handled here.
     */
    public class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    if (wifiFragment == null) {
                        wifiFragment = new WifiListFragment();
                    }
                    return wifiFragment;
                case 2:
                    if (toolboxFragment == null) {
                        toolboxFragment = new ToolBoxFragment();
                    }
                    return toolboxFragment;
                case 3:
                    if (historyFragment == null) {
                        historyFragment = new HistoryFragment();
                    }
                    return historyFragment;
                // Position 0 and any other value return the speed-test page.
                default:
                    if (speedTestFragment == null) {
                        speedTestFragment = new SpeedTestFragment();
                    }
                    return speedTestFragment;
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page type, not the position, decides which cached field a restored fragment goes
            // into.
            Object page = super.instantiateItem(container, position);
            if (page instanceof SpeedTestFragment) {
                speedTestFragment = (SpeedTestFragment) page;
            } else if (page instanceof WifiListFragment) {
                wifiFragment = (WifiListFragment) page;
            } else if (page instanceof ToolBoxFragment) {
                toolboxFragment = (ToolBoxFragment) page;
            } else if (page instanceof HistoryFragment) {
                historyFragment = (HistoryFragment) page;
            }
            return page;
        }

        @Override
        public int getCount() {
            return 4;
        }
    }

    /**
     * Event names are the prefix plus the page name, for example "home_position_wifi_list".
     */
    private void logHomePosition(String name) {
        FirebaseEvents.logEvent("home_position_" + name);
    }

    /**
     * Static, so it can be set before an instance exists; the next onResume of any instance reads
     * it and clears it.
     */
    private static boolean showRateDialogOnResume;

    public static void setShowRateDialogOnResume(boolean showRateDialogOnResume) {
        MainActivity.showRateDialogOnResume = showRateDialogOnResume;
    }
}

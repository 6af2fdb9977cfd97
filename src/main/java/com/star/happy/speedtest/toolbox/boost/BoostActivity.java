/*
 * Runs the memory boost screen: a radar animation plays while a background task collects running
 * processes, then the found apps slide in as a checkable list, and the boost button kills the
 * checked processes and opens the result screen with a percentage. Control passes through the
 * handler: the loader queues message 1 after 1.5 seconds, the radar exit animation queues message
 * 2, and each killed app queues a message 3. The intro animations are chained through their end
 * listeners: container, then bottom panel, then list, then button. selectedCount, totalCount and
 * percent are shared by the list setup, item taps and openResult.
 */
package com.star.happy.speedtest.toolbox.boost;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.SpeedApplication;
import com.star.happy.speedtest.apps.AppInfo;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.tools.adapter.BoostListAdapter;
import com.star.happy.speedtest.util.MiscUtils;
import com.star.happy.speedtest.util.Prefs;
import com.star.happy.speedtest.util.ProcessMonitor;
import com.star.happy.speedtest.util.SafeToast;
import com.star.happy.speedtest.util.ThreadHelper;
import com.star.happy.speedtest.view.BoostItemAnimator;
import com.star.happy.speedtest.view.RadarView;

import java.util.ArrayList;
import java.util.List;

public class BoostActivity extends AppCompatActivity implements
        BoostListAdapter.BoostItemClickListener {
    private RadarView radarView;
    private TextView percentText;
    private TextView appNumText;
    private RecyclerView appListView;
    private RelativeLayout bottomContainer;
    private ConstraintLayout boostLayout;
    private List<AppInfo> apps;
    private TextView boostButton;
    private BoostListAdapter adapter;
    /**
     * Number of checked apps; starts equal to the list size, changes with item taps and is clamped
     * so it never stays below zero.
     */
    private int selectedCount;
    /**
     * List size when the list is shown, kept fixed so openResult can tell whether every app is
     * still selected.
     */
    private int totalCount;
    /**
     * Percentage shown after the scan; openResult reuses it when all apps stay selected.
     */
    private int percent;
    /**
     * Count of items already removed from the adapter, used to shift later removal positions.
     */
    private int processedCount;
    ActivityManager activityManager;

    // 1: scan finished, 2: show the scanned apps, 3: remove a boosted app from the list
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Drops any other pending message 1 before the radar exit animation starts.
                    removeMessages(1);
                    stopRadarScan();

                    break;

                case 2:
                    // A null process list is treated as empty, which skips the list and opens the
                    // result with 0 percent.
                    if (apps == null) {
                        apps = new ArrayList<>();
                    }
                    if (apps.isEmpty()) {
                        selectedCount = 0;
                        openResult();

                    } else {
                        // The adapter must exist before animateContainerIn, because
                        // runLayoutAnimation later calls notifyDataSetChanged on it.
                        setupAdapter();
                        selectedCount = apps.size();
                        totalCount = selectedCount;
                        // The shown percentage is a random value bounded by the app count and
                        // twice that count; for 5 apps it lies between 5 and 10.
                        int scanPercent = MiscUtils.randomInt(selectedCount, selectedCount * 2);
                        percentText.setText(scanPercent + "%");
                        percent = scanPercent;
                        updateCountText();
                        animateContainerIn();

                    }
                    break;
                case 3:
                    int pos = msg.arg1;
                    // arg1 indexes the original list, and each earlier removal shifts the later
                    // items down by one; with checked items at 1, 3 and 4 the removals hit 1, 2
                    // and 2.
                    adapter.removeItem(pos - processedCount);
                    processedCount++;
                    break;

                default:
                    break;
            }
        }

    };
    /**
     * True until the first onResume, so the radar scan starts once per activity instance even when
     * the screen resumes again.
     */
    boolean scanPending = true;

    /**
     * Slides the bottom panel up, then starts the list animation when that ends.
     */
    private void animateBottomIn() {

        Animation bottomAnim = AnimationUtils.loadAnimation(this, R.anim.anim_boost_bottom_up);
        bottomAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                bottomContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottomContainer.clearAnimation();
                animateAppList();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        bottomContainer.startAnimation(bottomAnim);

    }

    /**
     * First step of the intro chain; shows the boost layout and moves on to the bottom panel when
     * its enter animation ends.
     */
    private void animateContainerIn() {
        boostLayout.setVisibility(View.VISIBLE);
        Animation containerAnim = AnimationUtils.loadAnimation(this, R.anim.anim_boost_container_enter);

        containerAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                boostLayout.clearAnimation();
                animateBottomIn();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        boostLayout.startAnimation(containerAnim);
    }

    /**
     * Runs the staggered list entrance and installs BoostItemAnimator with a 100 ms remove
     * duration, which sets how long each app removed during boosting takes to animate out.
     */
    private void animateAppList() {
        showAppList(createListAnimation());

        BoostItemAnimator itemAnimator = new BoostItemAnimator();
        itemAnimator.setRemoveDuration(100);
        appListView.setItemAnimator(itemAnimator);

    }

    /**
     * Plays the radar enter animation and starts the radar's own sweep only once that animation
     * ends.
     */
    private void startRadarScan() {

        Animation radarAnim =
                AnimationUtils.loadAnimation(this, R.anim.anim_booster_scan_enter);
        radarAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                radarView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                radarView.clearAnimation();
                radarView.start();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        radarView.startAnimation(radarAnim);
    }

    /**
     * Plays the radar exit animation, then stops and hides the radar and asks the handler to show
     * the scan results.
     */
    private void stopRadarScan() {
        Animation exitAnim =
                AnimationUtils.loadAnimation(this, R.anim.anim_booster_scan_exit);
        exitAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                radarView.clearAnimation();
                radarView.stop();
                radarView.setVisibility(View.GONE);

                // Avoids queuing message 2 a second time if one is already pending.
                if (!handler.hasMessages(2)) {
                    handler.sendEmptyMessage(2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        radarView.startAnimation(exitAnim);
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("view_pos", 2);
        startActivity(i);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost);
        // Views must be bound before loadApps, since the delayed handler messages touch them.
        bindViews();
        loadApps();
        setupBoostButton();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the delayed scan message, the pending removal messages and the openResult
        // runnable so none of them runs after the activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the radar sweep only while the radar is shown.
        if (radarView.getVisibility() == View.VISIBLE) {
            radarView.stop();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (scanPending) {
            scanPending = false;
            startRadarScan();
        }
    }


    /**
     * Template for each list row: slides up from three times its own height to its place over 300
     * ms, decelerating.
     */
    private static AnimationSet createListAnimation() {
        AnimationSet set = new AnimationSet(true);

        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 3.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(300);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setStartOffset(0);
        set.addAnimation(animation);
        set.setDuration(300);
        return set;
    }

    /**
     * Works out the percentage for the result screen and replaces this activity with
     * BoostResultActivity.
     */
    private void openResult() {
        int boostPercent;
        if (selectedCount == 0) {
            boostPercent = 0;

        } else {
            // With every app still selected, the result repeats the percentage shown after the
            // scan.
            if (selectedCount == totalCount && percent > 0) {
                boostPercent = percent;
            } else {
                // Otherwise a new random value is drawn from the selected count; if it exceeds the
                // shown value it is lowered by the number of deselected apps, e.g. with 4 of 5
                // selected and 6 shown a draw of 8 becomes 6 - 1 = 5, and a negative result
                // becomes 2.
                boostPercent = MiscUtils.randomInt(selectedCount, selectedCount * 2);
                if (boostPercent > percent) {

                    boostPercent = percent - (totalCount - selectedCount);
                    if (boostPercent < 0) {
                        boostPercent = 2;
                    }
                }
            }
        }

        Intent i = new Intent(BoostActivity.this, BoostResultActivity.class);
        i.putExtra("boost_percent", boostPercent);
        startActivity(i);
        overridePendingTransition(R.anim.anim_activity_enter, R.anim.anim_activity_exit);
        finish();
    }

    private void setupAdapter() {
        adapter = new BoostListAdapter(this,
                apps);

        appListView.setLayoutManager(new LinearLayoutManager(this));
        appListView.setAdapter(adapter);
        adapter.setOnItemClickListener(this);
    }

    private void loadApps() {
        // Collects the process list off the main thread, then queues message 1 so the radar keeps
        // running 1.5 seconds after the list is ready.
        ThreadHelper.postToDb(new Runnable() {
            @Override
            public void run() {
                apps = ProcessMonitor.getInstance().getProcessList(SpeedApplication.getAppContext(), false, true);
                handler.sendEmptyMessageDelayed(1, 1500);
            }
        });
    }

    private void setupBoostButton() {
        activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        boostButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int count = 0;
                // With nothing checked, only a toast is shown and the list stays usable.
                if (selectedCount == 0) {
                    SafeToast.makeText(BoostActivity.this, R.string.boost_app_no_selected,
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Disables the list and the button so taps cannot change the selection while
                    // removals are queued.
                    appListView.setEnabled(false);
                    boostButton.setEnabled(false);


                    SafeToast.makeText(BoostActivity.this, R.string.boost_toast,
                            Toast.LENGTH_SHORT).show();

                    for (int i = 0; i < apps.size(); i++) {
                        AppInfo model = apps.get(i);
                        if (model != null && model.isSelected()) {

                            try {
                                // Each checked app gets a kill of its pid and a background-process
                                // kill by package name; an exception skips the rest of the try for
                                // that app and is printed, and the loop goes on.
                                android.os.Process.killProcess(model.getPid());
                                activityManager.killBackgroundProcesses(model.getPackageName());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Stores the boost time with the package name as key.
                            Prefs.setLong(model.getPackageName(),
                                    System.currentTimeMillis());


                            Message m = new Message();
                            m.what = 3;
                            m.arg1 = i;
                            // Removals are spaced 120 ms apart in list order: the first at 0 ms,
                            // the second at 120 ms, and so on.
                            handler.sendMessageDelayed(m, count * 120);

                            count++;
                        }
                    }

                    // Runs 20 ms after the last removal slot; with 3 checked apps the removals
                    // fire at 0, 120 and 240 ms and the result opens at 380 ms.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            openResult();
                        }
                    }, count * 120 + 20);

                }
            }
        });
    }

    private void bindViews() {
        radarView = findViewById(R.id.radar_view);
        boostLayout = findViewById(R.id.con_boost_layout);
        bottomContainer = findViewById(R.id.rl_boost_bottom_container);
        percentText = findViewById(R.id.tv_boost_percent);
        appNumText = findViewById(R.id.tv_app_num);
        boostButton = findViewById(R.id.tv_boost_btn);
        appListView = findViewById(R.id.rv_app_list);
        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Shows the plural count of selected apps and hides the label when none are selected.
     */
    private void updateCountText() {
        Resources resources = getResources();
        appNumText.setText(
                resources.getQuantityString(R.plurals.boost_app_nums, selectedCount, selectedCount));
        if (selectedCount == 0) {
            appNumText.setVisibility(View.GONE);
        } else {
            appNumText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(View view, int pos) {


        // Ignores taps whose position is past the adapter's current size.
        if (pos >= adapter.getItemCount()) return;


        BoostListAdapter.BoostViewHolder vh =
                (BoostListAdapter.BoostViewHolder) appListView.getChildViewHolder(view);


        // Clicking the checkbox flips its state; the new state then decides whether the count goes
        // up or down.
        vh.getCheckBox().performClick();


        if (!vh.getCheckBox().isChecked()) {
            selectedCount--;
        } else {
            selectedCount++;
        }
        // Clamps the count at zero and dims the button to half opacity when nothing is selected.
        if (selectedCount <= 0) {
            boostButton.setAlpha(0.5f);
            selectedCount = 0;
        } else {
            boostButton.setAlpha(1f);
        }

        updateCountText();
    }

    private void showAppList(Animation animation) {
        appListView.setVisibility(View.VISIBLE);
        runLayoutAnimation(animation, false);

    }

    /**
     * Uses the row animation as a layout animation on the list, each row starting 10% of the 300
     * ms duration (30 ms) after the previous one, in reverse order when isReverse is true; the
     * listener on the template shows the boost button when the animation ends.
     */
    public void runLayoutAnimation(final Animation animation, boolean isReverse) {
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                boostButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        final LayoutAnimationController controller = new LayoutAnimationController(animation);
        controller.setDelay(0.1f);
        controller.setOrder(isReverse
                ? LayoutAnimationController.ORDER_REVERSE
                : LayoutAnimationController.ORDER_NORMAL);
        appListView.setLayoutAnimation(controller);

        // notifyDataSetChanged forces a relayout, so the scheduled layout animation plays on the
        // rows.
        appListView.getAdapter().notifyDataSetChanged();
        appListView.scheduleLayoutAnimation();
    }

}

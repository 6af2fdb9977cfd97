/*
 * Shows a five-star rating prompt, limits how often it appears and records the result in Prefs and
 * analytics. showIfNeeded decides whether to show it, using the channel, the saved score and the
 * first-open and last-show times. initView records the show time. When the dialog shows, the stars
 * light up one after another through chained animations; 500 ms after the last one, a task greys
 * them all and makes them clickable. Picking a star sets the score and enables OK. OK opens the
 * store or feedback, saves the score and dismisses, and every dismiss without OK logs a cancel
 * event.
 */
package com.star.happy.speedtest.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.star.happy.speedtest.AppConfig;
import com.star.happy.speedtest.SpeedApplication;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.analytics.umeng.UmengAnalytics;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.Browser;
import com.star.happy.speedtest.util.FeedbackHelper;
import com.star.happy.speedtest.util.Prefs;
import com.star.happy.speedtest.util.SafeToast;
import com.star.happy.speedtest.util.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

public class RateDialog extends BaseDialog {
    /**
     * Set only by OK, so dismiss() logs cancel for every other close that goes through it.
     */
    private boolean submitted;
    /**
     * Created in onShown and posted after the last star's animation. dismiss() removes it so it
     * does not run after the dialog closes.
     */
    private Runnable hideTask;
    /**
     * Stays 0 until a star is clicked, and OK is disabled until then, so submitScore sees 1 to 5.
     */
    private int score = 0;

    private ImageView star1View, star2View, star3View, star4View, star5View;
    private TextView scoreNoti, okButton;

    @Override
    public void dismiss() {
        if (!submitted) {
            reportEvent("cancel");
        }
        if (hideTask != null) {
            ThreadUtils.removeCallbacks(hideTask);
            hideTask = null;
        }
        super.dismiss();
    }

    private void submitScore() {
        // Only a full score opens AppConfig.storeUrl with a toast; scores 1 to 4 open feedback
        // instead.
        if (score == 5) {
            Browser.open(SpeedApplication.getAppContext(), AppConfig.storeUrl);
            SafeToast.makeText(SpeedApplication.getAppContext(), R.string.score_dialog_toast_scroll_down_score_midrop, Toast.LENGTH_LONG).show();
        } else {
            FeedbackHelper.sendFeedback(getContext());
        }
        reportEvent("star_" + score);

        // The score is sent to Umeng as a string under the key star, for example "4".
        Map<String, String> dataHashMap = new HashMap<>();
        dataHashMap.put("star", score + "");
        UmengAnalytics.onEventMap("rate_us", dataHashMap);
    }

    private static void saveShowTime() {
        Prefs.setLong("last_score_show_time", System.currentTimeMillis());
    }

    /**
     * Returns whether the dialog was shown, checking in order: channel huawei, a stored score of
     * 5, time since first open, and time since the last show. A last-show time of 0 gives a huge
     * gap, so a dialog that was never shown passes the last check. A dialog shown 29 days ago
     * returns false. Showing the dialog also increments the stored show count.
     */
    public static boolean showIfNeeded(Context context) {
        if (TextUtils.equals("huawei", AppConfig.channel)) {
            return false;
        }

        if (getExplorerScore() == 5) {
            return false;
        }

        // 4 hours
        if (System.currentTimeMillis() - Prefs.getFirstOpenTime() < 14400000L) {
            return false;
        }

        long sinceLastShow = System.currentTimeMillis() - getLastShowTime();
        // 30 days
        if (sinceLastShow <= 2592000000L) {
            return false;
        }

        new RateDialog(context).show();
        Prefs.setSpeedRateDialogShowCount(Prefs.getSpeedRateDialogShowCount() + 1);
        return true;
    }

    /**
     * True while no first-open time is recorded, so MainActivity shows the prompt on the first
     * resume only; it records that time when the prompt shows.
     */
    public static boolean shouldShow() {
        return Prefs.getFirstOpenTime() == 0;
    }

    public static int getExplorerScore() {
        return Prefs.getInt("explorer_score", 0);
    }

    public static long getLastShowTime() {
        return Prefs.getLong("last_score_show_time", 0L);
    }

    public RateDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_rate;
    }

    /**
     * hideTask is built before animateStar starts the chain, because the fifth star's animation
     * end posts this same field.
     */
    @Override
    protected void onShown() {
        reportEvent("dialog_show");

        // Ends the intro: stops the animations, greys every star and only now attaches click
        // handlers, so the stars cannot be picked while they animate.
        hideTask = new Runnable() {
            @Override
            public void run() {
                star1View.clearAnimation();
                star2View.clearAnimation();
                star3View.clearAnimation();
                star4View.clearAnimation();
                star5View.clearAnimation();

                star1View.setImageResource(R.drawable.star_grey);
                star2View.setImageResource(R.drawable.star_grey);
                star3View.setImageResource(R.drawable.star_grey);
                star4View.setImageResource(R.drawable.star_grey);
                star5View.setImageResource(R.drawable.star_grey);

                star1View.setOnClickListener(getClickListener());
                star2View.setOnClickListener(getClickListener());
                star3View.setOnClickListener(getClickListener());
                star4View.setOnClickListener(getClickListener());
                star5View.setOnClickListener(getClickListener());
            }
        };

        super.onShown();

        // Starts the chain at star 1; the end of each star's animation starts the next one.
        animateStar(star1View);
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);

        star1View = contentView.findViewById(R.id.iv_star1);
        star2View = contentView.findViewById(R.id.iv_star2);
        star3View = contentView.findViewById(R.id.iv_star3);
        star4View = contentView.findViewById(R.id.iv_star4);
        star5View = contentView.findViewById(R.id.iv_star5);
        scoreNoti = contentView.findViewById(R.id.tv_score_noti);
        okButton = contentView.findViewById(R.id.ok);

        okButton.setOnClickListener(this);
        // OK stays disabled until a star is picked.
        okButton.setEnabled(false);
        contentView.findViewById(R.id.cancel).setOnClickListener(this);

        // The stored show time feeds the 30-day check in showIfNeeded.
        saveShowTime();
        FirebaseEvents.logEvent("RateDialog_show");
    }

    @Override
    public void onClick(View v) {
        // Star n turns stars 1 to n yellow and the rest grey, so star 3 gives score 3. Scores 1 to
        // 4 share the not-good message, and only 5 gets the perfect one.
        switch (v.getId()) {
            case R.id.iv_star1:
                star1View.setImageResource(R.drawable.star_yellow);
                star2View.setImageResource(R.drawable.star_grey);
                star3View.setImageResource(R.drawable.star_grey);
                star4View.setImageResource(R.drawable.star_grey);
                star5View.setImageResource(R.drawable.star_grey);
                score = 1;
                scoreNoti.setText(R.string.score_dialog_msg_score_not_good);
                okButton.setEnabled(true);
                break;
            case R.id.iv_star2:
                star1View.setImageResource(R.drawable.star_yellow);
                star2View.setImageResource(R.drawable.star_yellow);
                star3View.setImageResource(R.drawable.star_grey);
                star4View.setImageResource(R.drawable.star_grey);
                star5View.setImageResource(R.drawable.star_grey);
                score = 2;
                scoreNoti.setText(R.string.score_dialog_msg_score_not_good);
                okButton.setEnabled(true);
                break;
            case R.id.iv_star3:
                star1View.setImageResource(R.drawable.star_yellow);
                star2View.setImageResource(R.drawable.star_yellow);
                star3View.setImageResource(R.drawable.star_yellow);
                star4View.setImageResource(R.drawable.star_grey);
                star5View.setImageResource(R.drawable.star_grey);
                score = 3;
                scoreNoti.setText(R.string.score_dialog_msg_score_not_good);
                okButton.setEnabled(true);
                break;
            case R.id.iv_star4:
                star1View.setImageResource(R.drawable.star_yellow);
                star2View.setImageResource(R.drawable.star_yellow);
                star3View.setImageResource(R.drawable.star_yellow);
                star4View.setImageResource(R.drawable.star_yellow);
                star5View.setImageResource(R.drawable.star_grey);
                score = 4;
                scoreNoti.setText(R.string.score_dialog_msg_score_not_good);
                okButton.setEnabled(true);
                break;
            case R.id.iv_star5:
                star1View.setImageResource(R.drawable.star_yellow);
                star2View.setImageResource(R.drawable.star_yellow);
                star3View.setImageResource(R.drawable.star_yellow);
                star4View.setImageResource(R.drawable.star_yellow);
                star5View.setImageResource(R.drawable.star_yellow);
                score = 5;
                scoreNoti.setText(R.string.score_dialog_msg_score_perfect);
                okButton.setEnabled(true);
                break;
            case R.id.ok:
                // submitted must be set before dismiss() so that the dismiss is not logged as a
                // cancel.
                submitted = true;
                submitScore();
                // 保存用户评分
                saveExplorerScore(score);
                // Once a score of 5 is stored, showIfNeeded stops showing the prompt. A lower
                // score leaves the decision to the time checks.
                dismiss();
                break;
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    /**
     * Turns the star yellow when its animation starts. When it ends, the next star is chosen by
     * view id, and after star 5 hideTask is posted. Without a context, no animation starts and the
     * chain stops.
     */
    private void animateStar(final ImageView star) {
        if (getContext() == null) {
            return;
        }

        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.star_show);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                star.setImageResource(R.drawable.star_yellow);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (star.getId()){
                    case R.id.iv_star1:
                        animateStar(star2View);
                        break;
                    case R.id.iv_star2:
                        animateStar(star3View);
                        break;
                    case R.id.iv_star3:
                        animateStar(star4View);
                        break;
                    case R.id.iv_star4:
                        animateStar(star5View);
                        break;
                    case R.id.iv_star5:
                        // 延时
                        ThreadUtils.postDelayed(hideTask, 500L);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        star.startAnimation(anim);
    }

    /**
     * Every event name gets the rate_ prefix, for example rate_star_4 or rate_cancel.
     */
    private void reportEvent(String name) {
        FirebaseEvents.logEvent("rate_" + name);
    }

    /**
     * Overwrites any earlier score; getExplorerScore reads it back with a default of 0.
     */
    private static void saveExplorerScore(int score) {
        Prefs.setInt("explorer_score", score);
    }

    /**
     * Returns the dialog itself, so star clicks reach onClick.
     */
    private View.OnClickListener getClickListener() {
        return this;
    }
}

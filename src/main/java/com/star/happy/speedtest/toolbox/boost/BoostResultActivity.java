/*
 * Shows the outcome of a boost: the percentage passed in the boost_percent extra, an optional
 * native ad and a row of links to other tools. On the first resume it may show an interstitial,
 * then reveals the title, the content text and the tools row one after another, each starting when
 * the previous animation ends. Clicks in the tools row either open another screen and finish this
 * one, or act in place, and each logs an analytics event.
 */
package com.star.happy.speedtest.toolbox.boost;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.star.happy.speedtest.AppConfig;
import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.ads.AdManager;
import com.star.happy.speedtest.ads.NativeAdRenderer;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.toolbox.signal.SignalActivity;
import com.star.happy.speedtest.toolbox.wifidetect.WifiDetectActivity;
import com.star.happy.speedtest.util.FeedbackHelper;
import com.star.happy.speedtest.util.Prefs;
import com.star.happy.speedtest.util.ShareUtils;
import com.star.happy.speedtest.view.RateDialog;

public class BoostResultActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView titleText, contentText;

    private FrameLayout adContainer;
    private InterstitialAd interstitialAd;
    private NativeAdRenderer nativeAdHolder;

    private LinearLayout toolsContainer;

    private int boostPercent;

    /**
     * Guards the one-time interstitial and reveal chain so later resumes do not repeat them.
     */
    boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_boost_result);
        // A missing extra reads as 0, which selects the no-improvement text in bindViews.
        boostPercent = getIntent().getIntExtra("boost_percent", 0);
        // bindViews needs boostPercent already set, since it picks the content text from it.
        bindViews();
        loadNativeAd();
    }

    @Override
    public void onBackPressed() {

        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("view_pos", 2);
        // Asks MainActivity to show its rate dialog when it next resumes.
        MainActivity.setShowRateDialogOnResume(true);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Removes the rendered ad view before the renderer is destroyed.
        adContainer.removeAllViews();

        if (nativeAdHolder != null) {
            nativeAdHolder.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            // The interstitial is shown only if the ad manager already holds a loaded one; nothing
            // waits for a load here.
            interstitialAd = AdManager.getInstance().getInterstitialAd(this, "");
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                // Reads the first-use flag before it is cleared below, so on first use
                // interstitialAd.show() is skipped this one time.
                if (!Prefs.isUserFirstUse()) {
                    interstitialAd.show();
                }
            }
            firstResume = false;

            revealView(titleText);

            if (Prefs.isUserFirstUse()) {
                Prefs.setUserFirstUse(false);
            }
        }
    }

    /**
     * Requests a native ad and, on each load callback, renders it with a renderer created once and
     * then reused, replacing whatever the container held.
     */
    private void loadNativeAd() {
        AdManager.getInstance().loadNativeAd(this,
                "ca-app-pub-0000000000000000/0000000000", new AdManager.NativeAdCallback() {
                    @Override
                    public void onAdLoaded(NativeAd ad) {
                        if (nativeAdHolder == null) {
                            nativeAdHolder = new NativeAdRenderer(BoostResultActivity.this,
                                    R.layout.intall_res_native_ad_layout,
                                    R.layout.content_res_native_ad_layout);
                        }

                        View adView = nativeAdHolder.render(ad);
                        // A null view from render leaves the container hidden.
                        if (adView != null) {
                            adContainer.removeAllViews();
                            adContainer.addView(adView);
                            adContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void bindViews() {

        titleText = findViewById(R.id.tv_res_title);
        contentText = findViewById(R.id.tv_res_content);
        // 0 means nothing was boosted; otherwise the value is put into the improved-text template
        // with a percent sign, so 7 becomes 7%.
        if (boostPercent == 0) {
            contentText.setText(R.string.boost_res_nothing);
        } else {
            String text =
                    String.format(getResources().getString(R.string.boost_res_improved),
                            boostPercent + "%");
            contentText.setText(text);
        }
        findViewById(R.id.img_back).setOnClickListener(this);

        adContainer = findViewById(R.id.fl_ad_container);
        // The ad container and the tools row start hidden. The ad container appears when a native
        // ad renders, and the tools row only at the end of the reveal chain.
        adContainer.setVisibility(View.GONE);

        toolsContainer = findViewById(R.id.ll_bottom_tools);
        findViewById(R.id.rl_speed).setOnClickListener(this);
        findViewById(R.id.rl_signal).setOnClickListener(this);
        findViewById(R.id.rl_contact_us).setOnClickListener(this);
        findViewById(R.id.rl_rate_us).setOnClickListener(this);
        findViewById(R.id.rl_share_us).setOnClickListener(this);
        findViewById(R.id.rl_detect).setOnClickListener(this);
        findViewById(R.id.rl_history).setOnClickListener(this);
        toolsContainer.setVisibility(View.GONE);
    }


    /**
     * Makes the view visible and plays the rise animation; the end listener continues the chain by
     * view id, from title to content to tools row, and stops after the tools row because that id
     * has no case.
     */
    private void revealView(final View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation =
                AnimationUtils.loadAnimation(BoostResultActivity.this, R.anim.anim_speed_res_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                switch (view.getId()) {
                    case R.id.tv_res_title:
                        revealView(contentText);
                        break;
                    case R.id.tv_res_content:
                        revealView(toolsContainer);
                        break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Entries that open another screen also finish this one, while rate, share and contact keep
     * this screen open.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.rl_rate_us:
                new RateDialog(this).show();
                FirebaseEvents.logEvent("boostRes_Click_Rate_Us");
                break;
            case R.id.rl_share_us:
                ShareUtils.share(this, AppConfig.storeUrl,
                        getString(R.string.share_text));
                FirebaseEvents.logEvent("boostRes_Click_Share_Us");
                break;
            case R.id.rl_signal:
                Intent signal = new Intent(this, SignalActivity.class);
                startActivity(signal);
                FirebaseEvents.logEvent("signal_from_boostRes");
                finish();
                break;

            case R.id.rl_detect:
                Intent detect = new Intent(this, WifiDetectActivity.class);
                startActivity(detect);
                FirebaseEvents.logEvent("boostRes_Click_wifi_detect");
                finish();
                break;
            case R.id.rl_speed:
                // Opens MainActivity with the test_speed extra set to true.
                Intent testSpeed = new Intent(this, MainActivity.class);
                testSpeed.putExtra("test_speed", true);
                startActivity(testSpeed);
                FirebaseEvents.logEvent("speed_from_boostRes");
                finish();
                break;

            case R.id.rl_contact_us:
                FeedbackHelper.sendFeedback(this);
                FirebaseEvents.logEvent("boostRes_Click_Contact_Us");
                break;

            case R.id.rl_history:

                // Opens MainActivity with view_pos 3, whereas the back path uses 2.
                Intent history = new Intent(this, MainActivity.class);
                history.putExtra("view_pos", 3);
                startActivity(history);
                FirebaseEvents.logEvent("history_from_boostRes");
                finish();
                break;
        }
    }
}

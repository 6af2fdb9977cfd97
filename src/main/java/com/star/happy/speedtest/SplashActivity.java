/*
 * Launch screen that either asks for privacy consent or, once consent is stored, preloads ads,
 * plays a two-step intro animation and then opens the home screen with the launch extras. A
 * first-time user must tick the box and press agree. Agreeing stores consent, logs a version event
 * and goes on to home without the animation. Delayed navigation and animations run through this
 * activity's Handler and views, and onPause cancels them and makes the views visible again. A
 * later resume therefore goes straight to home after the delay.
 */
package com.star.happy.speedtest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.star.happy.speedtest.ads.AdManager;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.cloud.firebase.cloudmessage.FcmManager;
import com.star.happy.speedtest.util.Prefs;
import com.star.happy.speedtest.util.SafeToast;
import com.star.happy.speedtest.netmanager.R;

public class SplashActivity extends AppCompatActivity implements View.OnClickListener {

    private ImageView iconView;
    private TextView titleView;
    /**
     * Carries the delayed navigation; onPause removes all its callbacks so a paused splash never
     * opens home.
     */
    private Handler handler = new Handler();

    private TextView agreeView;
    private TextView privacyLinkView;
    private CheckBox privacyCheckBox;
    private LinearLayout privacyLayout;
    private Bundle launchExtras;

    /**
     * Opens home after 1000 ms and passes the launch extras through FcmManager.getFcmIntent.
     */
    private void goToHome() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(FcmManager.getFcmIntent(SplashActivity.this, launchExtras));
                overridePendingTransition(R.anim.anim_main_enter, R.anim.anim_splash_exit);
                finish();
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_check:
                // Tapping the whole frame toggles the box, not only the box itself.
                privacyCheckBox.setChecked(!privacyCheckBox.isChecked());
                break;
            case R.id.tv_agree: {
                // Without the tick, only a toast is shown and nothing is stored.
                if (!privacyCheckBox.isChecked()) {
                    SafeToast.makeText(this, R.string.privacy_agree_content, Toast.LENGTH_SHORT).show();
                    break;
                }
                Prefs.agreePrivacy();
                String version = "1.0.6.3".replaceAll("\\.", "") + AppConfig.channel;
                FirebaseEvents.logEvent(version);
                goToHome();
                break;
            }
            case R.id.tv_agree_privacy: {
                // Tapping the agreement text can only tick the box, never untick it.
                if (!privacyCheckBox.isChecked()) {
                    privacyCheckBox.setChecked(true);
                }
                break;
            }
            case R.id.tv_privacy: {
                Intent intent = new Intent(this, WebViewActivity.class);
                // Country "CN" picks one bundled page and any other country picks the other;
                // WebViewActivity closes itself if the "url" extra is missing.
                boolean isChinese = TextUtils.equals(getResources().getConfiguration().locale.getCountry(), "CN");
                if (isChinese) {
                    intent.putExtra("url", "file:///android_asset/speed_privacy.html");
                }else {
                    intent.putExtra("url", "file:///android_asset/speed_privacy_en.html");
                }
                startActivity(intent);
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        iconView = findViewById(R.id.iv_icon);
        titleView = findViewById(R.id.tv_title);
        agreeView = findViewById(R.id.tv_agree);
        privacyLinkView = findViewById(R.id.tv_privacy);
        privacyLayout = findViewById(R.id.ll_privacy);
        privacyCheckBox = findViewById(R.id.check_box);
        if (Prefs.isPrivacyAgreed()) {
            // Ads are preloaded only once consent is stored.
            AdManager.getInstance().preloadNativeAd(this, "YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
            AdManager.getInstance().getInterstitialAd(this, "YOUR_ADMOB_BANNER_UNIT_ID");
            AdManager.getInstance().getInterstitialAd(this, "");
            AdManager.getInstance().getInterstitialAd(this, "");
            // Hidden so the intro animation can reveal the icon and then the title in turn.
            iconView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
        }else {
            // Consent controls are shown and their click listeners attached only in this branch,
            // so onClick is reached only before consent.
            agreeView.setVisibility(View.VISIBLE);
            privacyLayout.setVisibility(View.VISIBLE);
            privacyLinkView.setOnClickListener(this);
            agreeView.setOnClickListener(this);
            findViewById(R.id.fl_check).setOnClickListener(this);
            findViewById(R.id.tv_agree_privacy).setOnClickListener(this);
        }
        // Kept for goToHome; null when the activity was launched without extras.
        launchExtras = getIntent().getExtras();
    }

    @Override
    public void onPause() {
        // Cancels the pending navigation and resets the views, so the screen looks finished if it
        // resumes without replaying the animation.
        handler.removeCallbacksAndMessages(null);
        iconView.clearAnimation();
        titleView.clearAnimation();
        titleView.setVisibility(View.VISIBLE);
        iconView.setVisibility(View.VISIBLE);
        super.onPause();
    }

    /**
     * Only the first resume after consent plays the intro; any later resume goes home directly.
     */
    boolean introPending = true;
    @Override
    public void onResume() {
        super.onResume();
        // Without consent, nothing moves on until the agree button is pressed.
        if (!Prefs.isPrivacyAgreed()) {
            return;
        }
        if (introPending) {
            playIntroAnimation(iconView);
            introPending = false;
        }else {
            goToHome();
        }
    }

    private void playIntroAnimation(View animateView) {
        animateView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_main_enter);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animateView.clearAnimation();
                // The icon's end starts the title's animation, and the title's end calls goToHome;
                // other views end the chain.
                switch (animateView.getId()) {
                    case R.id.iv_icon: {
                        playIntroAnimation(titleView);
                        break;
                    }
                    case R.id.tv_title: {
                        goToHome();
                        break;
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animateView.startAnimation(animation);
    }
}

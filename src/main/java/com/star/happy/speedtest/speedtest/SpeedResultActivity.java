/*
 * Shows the result of a speed test, taking ping, download, upload, percentage and Wi-Fi name from
 * the launching Intent's extras. On the first resume it may show a preloaded interstitial, then
 * reveals three sections one after another, each animation's end starting the next. After the last
 * one it shows a one-time guide or, when the Wi-Fi name is "<unknown ssid>", a dialog that asks
 * for location permission at most once a day. A native ad is loaded into a container that starts
 * with a placeholder view. Tool rows open other screens and finish this one, while the history row
 * returns RESULT_OK to the caller.
 */
package com.star.happy.speedtest.speedtest;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.NativeAd;
import com.star.happy.speedtest.AppConfig;
import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.ads.AdBannerView;
import com.star.happy.speedtest.ads.AdManager;
import com.star.happy.speedtest.ads.NativeAdRenderer;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.util.FeedbackHelper;
import com.star.happy.speedtest.util.LocationPermissionUtils;
import com.star.happy.speedtest.util.NetUtils;
import com.star.happy.speedtest.util.Prefs;
import com.star.happy.speedtest.util.ShareUtils;
import com.star.happy.speedtest.util.ThreadUtils;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.toolbox.boost.BoostActivity;
import com.star.happy.speedtest.toolbox.signal.SignalActivity;
import com.star.happy.speedtest.toolbox.wifidetect.WifiDetectActivity;
import com.star.happy.speedtest.view.ClearHistoryDialog2;
import com.star.happy.speedtest.view.GuideView;
import com.star.happy.speedtest.view.RateDialog;

public class SpeedResultActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView pingText;
    private TextView downloadText;
    private TextView uploadText;
    private TextView netPercentText;
    private TextView titleText;
    private LinearLayout netLayout, bottomToolsLayout;
    private String networkName;
    /**
     * Set only from the Intent; read nowhere else in this class.
     */
    private double netPercent;
    private ConstraintLayout desResultLayout;
    private InterstitialAd interstitialAd;
    private FrameLayout adContainer;
    private NativeAdRenderer nativeAdHelper;
    private AdBannerView nativeAdLayout;
    /**
     * Limits the permission dialog to once per activity instance, on top of the daily limit kept
     * through LocationPermissionUtils.
     */
    private boolean popupShown;

    /**
     * Separates the first onResume, which starts the reveal chain, from later ones, which only
     * refresh the title.
     */
    boolean firstResume = true;

    private void showPopupIfNeeded(){
        if(popupShown)
            return;

        // The bound is 1 × 24 × 60 × 60 × 1000 = 86,400,000 ms, one day since the dialog was last
        // recorded as shown.
        if(System.currentTimeMillis()-LocationPermissionUtils.getLocationPermissionShowTime()>1L*24L*60L*60L*1000L){
            if(!LocationPermissionUtils.hasLocationPermission(this)){
                // The time is recorded before the dialog appears, so the daily limit applies even
                // if the user dismisses it.
                LocationPermissionUtils.recordLocationPermissionShowTime();
                popupShown = true;
                new ClearHistoryDialog2(this,()->{
                    // The dialog callback can fire after the activity is gone, and requesting
                    // permission then would use a destroyed activity.
                    if(isDestroyed())
                        return;
                    LocationPermissionUtils.requestLocationPermission(this);
                }).show();
            }
        }
    }

    private void loadNativeAd(){
        AdManager.getInstance().loadNativeAd(this, "ca-app-pub-0000000000000000/0000000001", new AdManager.NativeAdCallback() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                // The renderer is created lazily on the first loaded ad and reused for later ones;
                // onDestroy releases it.
                if(nativeAdHelper==null){
                    nativeAdHelper = new NativeAdRenderer(SpeedResultActivity.this, R.layout.intall_native_ad_layout, R.layout.content_native_ad_layout);
                }
                View adView = nativeAdHelper.render(ad);
                // If rendering fails, the container keeps whatever it holds already, such as the
                // placeholder added in initViews.
                if(adView==null)
                    return;
                adContainer.removeAllViews();
                adContainer.addView(adView);
            }
        });
    }

    private void initViews() {
        netPercentText = findViewById(R.id.tv_net_percent);
        pingText = findViewById(R.id.tv_des_ping);
        downloadText = findViewById(R.id.tv_des_download);
        uploadText = findViewById(R.id.tv_des_upload);
        titleText = findViewById(R.id.tv_result_title);
        netLayout = findViewById(R.id.ll_net);
        desResultLayout = findViewById(R.id.cons_des_res);
        adContainer = findViewById(R.id.ad_container);
        bottomToolsLayout = findViewById(R.id.ll_bottom_tools);
        nativeAdLayout = new AdBannerView(this, R.layout.native_ad_layout);
        // A placeholder ad view fills the container until loadNativeAd replaces it with a rendered
        // ad.
        adContainer.addView(nativeAdLayout.createView(0));
        if(AdManager.getInstance().isDisabled())
            adContainer.setVisibility(View.GONE);
        else adContainer.setVisibility(View.VISIBLE);
        Intent intent = getIntent();
        // The percentage arrives as an int but is kept as a double, so appending "%" gives a
        // decimal, e.g. 85 becomes "85.0%".
        double percent = intent.getIntExtra("net_percent", 0);
        netPercent = percent;
        netPercentText.setText(getString(R.string.tv_speed_result_des, percent + "%"));
        pingText.setText(intent.getStringExtra("delay"));
        downloadText.setText(intent.getStringExtra("speed_download"));
        uploadText.setText(intent.getStringExtra("speed_upload"));


        // networkName stays null when not on Wi-Fi, so every "<unknown ssid>" check later fails
        // and the permission dialog never appears on a mobile connection.
        if (NetUtils.isWifiConnected(this)) {
            networkName = intent.getStringExtra("net_name");
            titleText.setText(networkName);
        }
        desResultLayout.setVisibility(View.GONE);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.rl_boost).setOnClickListener(this);
        findViewById(R.id.rl_signal).setOnClickListener(this);
        findViewById(R.id.rl_contact_us).setOnClickListener(this);
        findViewById(R.id.rl_rate_us).setOnClickListener(this);
        findViewById(R.id.rl_share_us).setOnClickListener(this);
        findViewById(R.id.rl_detect).setOnClickListener(this);
        findViewById(R.id.rl_history).setOnClickListener(this);
        // When the build channel equals this literal, the rate row is hidden and its click handler
        // can never run.
        if(TextUtils.equals("huawei", AppConfig.channel)){
            findViewById(R.id.rl_rate_us).setVisibility(View.GONE);
        }
        // Both sections start hidden; animateIn makes each visible when its animation starts, so
        // they appear in sequence.
        bottomToolsLayout.setVisibility(View.GONE);
    }

    private void showGuide(){
        GuideView guideView = findViewById(R.id.guide_view);
        // The permission check waits until the guide's callback fires, so the guide and the dialog
        // are never shown together.
        guideView.show(()->{
            if ("<unknown ssid>".equals(networkName)) {
                showPopupIfNeeded();
            }
        },"");
    }


    @Override
    public void onBackPressed() {
        // Sets the flag before leaving, so the rate dialog is requested on MainActivity's next
        // resume; the back icon goes through here too.
        MainActivity.setShowRateDialogOnResume(true);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                onBackPressed();
                break;
            case R.id.rl_boost:
                startActivity(new Intent(this, BoostActivity.class));
                FirebaseEvents.logEvent("boost_from_speedRes");
                AdManager.getInstance().preloadNativeAd(this, "ca-app-pub-0000000000000000/0000000002");
                // The tool rows launch the next screen and finish this one, so back from the tool
                // does not return to this result.
                finish();
                break;
            case R.id.rl_signal:
                startActivity(new Intent(this, SignalActivity.class));
                FirebaseEvents.logEvent("signal_from_speedRes");
                finish();
                break;
            case R.id.rl_detect:
                startActivity(new Intent(this, WifiDetectActivity.class));
                FirebaseEvents.logEvent("speedRes_Click_wifi_detect");
                finish();
                break;
            case R.id.rl_contact_us:
                FeedbackHelper.sendFeedback(this);
                FirebaseEvents.logEvent("speedRes_Click_Contact_Us");
                break;
            case R.id.rl_rate_us:
                new RateDialog(this).show();
                FirebaseEvents.logEvent("speedRes_Click_Rate_Us");
                break;
            case R.id.rl_share_us:
                ShareUtils.share(this, AppConfig.storeUrl, getString(R.string.share_text));
                FirebaseEvents.logEvent("speedRes_Click_Share_Us");
                break;
            // RESULT_OK tells the calling activity to switch to history, since this row starts no
            // activity itself.
            case R.id.rl_history: {
                setResult(RESULT_OK);
                finish();
            }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_speed_result);
        initViews();
        loadNativeAd();
    }

    @Override
    public void onDestroy() {
        // Views are detached from the container before the renderer is destroyed.
        adContainer.removeAllViews();
        if(nativeAdHelper!=null){
            nativeAdHelper.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
            interstitialAd = AdManager.getInstance().getInterstitialAd(this, "");
            // The first-use flag is checked here and only cleared below, so no interstitial
            // appears on the user's very first result.
            if (interstitialAd != null && interstitialAd.isLoaded() && !Prefs.isUserFirstUse()) {
                interstitialAd.show();
            }
            // Posting defers the first animation until after this resume pass rather than starting
            // it inside onResume.
            ThreadUtils.post(new Runnable() {
                @Override
                public void run() {
                    animateIn(netLayout);
                }
            });
            if (Prefs.isUserFirstUse()) {
                Prefs.setUserFirstUse(false);
            }
        } else {
            // On later resumes, such as returning from the permission request, an unknown SSID is
            // replaced with a freshly read network name.
            if ("<unknown ssid>".equals(networkName)) {
                titleText.setText(NetUtils.getNetworkName(this));
            }
        }
    }

    /**
     * Holds the id of the view whose animation ended last, so a repeated end callback for the same
     * view does not start the next step twice.
     */
    int lastAnimatedId=-1;


    /**
     * Runs the slide-up animation on a view and, when it ends, chains to the next section: ll_net
     * to cons_des_res to ll_bottom_tools, then the guide or permission check.
     */
    private void animateIn(View view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_speed_res_up);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                int id = view.getId();
                if(id==lastAnimatedId)
                    return;

                lastAnimatedId=id;
                switch (id) {
                    case R.id.ll_net:
                        animateIn(desResultLayout);
                        break;
                    case R.id.cons_des_res:
                        animateIn(bottomToolsLayout);
                        break;
                    case R.id.ll_bottom_tools:
                        // The guide is shown only the first time the chain completes; the
                        // preference is saved right away, so later runs go straight to the
                        // permission check.
                        if( !Prefs.getBoolean("speed_res_guide_show", false)){
                            showGuide();
                            Prefs.setBoolean("speed_res_guide_show",true);
                        } else {
                            if ("<unknown ssid>".equals(networkName)) {
                                showPopupIfNeeded();
                            }
                        }
                        break;
                        // For any other view, the reveal step is skipped and only the permission
                        // check runs.
                        default:
                            if ("<unknown ssid>".equals(networkName)) {
                                showPopupIfNeeded();
                            }
                            break;
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }
}

/*
 * Runs one network speed test screen: a button press starts a ping, then a download test run by
 * the SpeedTester singleton, then an upload figure derived from the download speed, and finally
 * opens a result screen and hands the record to MainActivity. Progress moves through
 * SpeedTestHandler messages 1 to 4, and the start button's enabled state doubles as the "no test
 * running" flag checked by the tester callbacks. A background thread parses the ping output into a
 * field that the handler later reads. The fragment also drives a repeating shake of the top image,
 * a timed falling-particle overlay followed by an interstitial ad, and a native ad slot.
 */
package com.star.happy.speedtest.speedtest;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.formats.NativeAd;
import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.ads.AdBannerView;
import com.star.happy.speedtest.ads.AdManager;
import com.star.happy.speedtest.ads.NativeAdRenderer;
import com.star.happy.speedtest.ads.interstitial.InterstitialAdManager;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.history.model.SpeedTestResult;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.settings.SettingsActivity;
import com.star.happy.speedtest.speedtest.bean.TestResult;
import com.star.happy.speedtest.speedtest.d.ResultListener;
import com.star.happy.speedtest.speedtest.d.SpeedTester;
import com.star.happy.speedtest.util.MiscUtils;
import com.star.happy.speedtest.util.NetUtils;
import com.star.happy.speedtest.util.SafeToast;
import com.star.happy.speedtest.util.ThreadHelper;
import com.star.happy.speedtest.util.ThreadUtils;
import com.star.happy.speedtest.view.Particle;
import com.star.happy.speedtest.view.ParticleView;
import com.star.happy.speedtest.view.SpeedTestView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class SpeedTestFragment extends Fragment implements ResultListener, View.OnClickListener {
    /**
     * Created in initData with the no-argument constructor, so it is bound to the looper of the
     * thread running onCreateView; every UI step of the test passes through it.
     */
    private SpeedTestHandler handler;
    /**
     * One repeating fade animation shared by the ping, download and upload labels; each handler
     * step cancels it before attaching it to the next label.
     */
    private Animation alphaAnimation;

    private TextView pingText;
    private TextView pingUnitText;
    private TextView downloadText;
    private TextView downloadUnitText;
    private TextView uploadText;
    private TextView uploadUnitText;
    private TextView startButton;
    private SpeedTestView speedTestView;

    private FrameLayout adContainer;
    private NativeAdRenderer nativeAdInflater;
    private AdBannerView nativeAdBanner;

    private FrameLayout dropContainer;

    /**
     * Built once on the first ping and reused for later runs; it is posted to the IO pool each
     * time.
     */
    private Runnable pingRunnable;
    /**
     * Written by the PingOutputReader thread and by the ping runnable, and read on the main thread
     * by message 2; null or empty there means no usable ping.
     */
    private String pingResult;
    private String mobileNetName;
    /**
     * Raw speed from the latest tester result; the display scales it by 8 before formatting with a
     * Mbps suffix, and message 4 derives the upload figure from it.
     */
    private double downloadSpeed;
    private String networkName;

    private ImageView adImageView;
    private boolean isChristmas;

    /**
     * Fresh record per run, filled step by step (type and name on click, ping in message 2,
     * download in 3, upload and date in 4).
     */
    private SpeedTestResult testRecord;
    private View rootView;

    /**
     * Tracks onResume/onPause so startTest can defer its start until the fragment is visible.
     */
    private boolean resumed = false;
    /**
     * Set by startTest while not resumed; onResume consumes it by clicking the start button once.
     */
    private boolean pendingClick = false;

    /**
     * Self-rescheduling loop: shakeView's end listener posts this again after 3 s, so one post
     * keeps the image shaking until the handler callbacks are removed.
     */
    private Runnable shakeAdRunnable = new Runnable() {
        @Override
        public void run() {
            shakeView(4, adImageView);
        }
    };


    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run before initData, since initData sets the image on adImageView and the
        // ad callback writes into adContainer.
        rootView = inflater.inflate(R.layout.fragment_speed_test, container, false);
        bindViews();
        initData();
        return rootView;
    }

    private void initData() {
        // Registers this fragment for onResult and onFinish; onDestroy clears it again.
        SpeedTester.getInstance().setListener(this);

        handler = new SpeedTestHandler();
        alphaAnimation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.anim_speed_alpha_change);
        // Repeats without end, so each step stops it explicitly with cancel or clearAnimation.
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setInterpolator(new LinearInterpolator());

        AdManager.getInstance().loadNativeAd(getActivity(), "ca-app-pub-0000000000000000/1111111111",
                new AdManager.NativeAdCallback() {
                    @Override
                    public void onAdLoaded(NativeAd nativeAd) {
                        // bindViews already creates a renderer, but onDestroy destroys it, so the
                        // callback recreates one when the field is null.
                        if (nativeAdInflater == null) {
                            nativeAdInflater =
                                    new NativeAdRenderer(SpeedTestFragment.this.getActivity(),
                                            R.layout.intall_native_ad_layout,
                                            R.layout.content_native_ad_layout);
                        }
                        View view = nativeAdInflater
                                .render(nativeAd);
                        if (view != null) {
                            // Replaces the placeholder banner added in bindViews with the rendered
                            // ad.
                            adContainer.removeAllViews();
                            adContainer.addView(view);
                        }
                    }
                });
        // Compared with the current network name on each start to set the record's type to 1
        // rather than 0.
        mobileNetName = getResources().getString(R.string.mobile_net);

        int month = MiscUtils.getCurrentMonth();
        int day = MiscUtils.getCurrentDay();

        // isChristmas picks both the top image here and the particle drawables later used in
        // showDrops.
        if ((month == 12 || month == 1) && (day > 2 || day < 15)) {
            adImageView.setImageResource(R.drawable.ic_christams_ad);
            isChristmas = true;
        } else {
            adImageView.setImageResource(R.drawable.ic_gift_ad);
            isChristmas = false;
        }
    }

    private void bindViews() {
        pingText = rootView.findViewById(R.id.tv_ping);
        pingUnitText = rootView.findViewById(R.id.tv_des_ping);

        downloadText = rootView.findViewById(R.id.tv_download);
        downloadUnitText = rootView.findViewById(R.id.tv_des_download);

        uploadText = rootView.findViewById(R.id.tv_upload);
        uploadUnitText = rootView.findViewById(R.id.tv_des_upload);

        startButton = rootView.findViewById(R.id.tv_btn_speed_test);

        speedTestView = rootView.findViewById(R.id.view_speed_test);

        adContainer = rootView.findViewById(R.id.fl_ad_container);
        // Created eagerly so a native ad that loads later can render at once; initData covers the
        // case where it is null.
        nativeAdInflater = new NativeAdRenderer(getActivity(),
                R.layout.intall_native_ad_layout, R.layout.content_native_ad_layout);
        nativeAdBanner = new AdBannerView(getActivity(), R.layout.native_ad_layout);
        adImageView = rootView.findViewById(R.id.iv_ad_christmas);
        dropContainer = rootView.findViewById(R.id.fl_drop_container);

        // Shows a banner placeholder until the native ad callback swaps in a real ad.
        adContainer.removeAllViews();
        adContainer.addView(nativeAdBanner.createView(0));


        View noAdView = rootView.findViewById(R.id.view_no_ad);
        View noAdView2 = rootView.findViewById(R.id.view_no_ad2);
        TextView adTitle = rootView.findViewById(R.id.tv_ad_img);

        // With ads disabled the ad slot and its title disappear and the two spacer views take
        // INVISIBLE so they still occupy layout space.
        if (AdManager.getInstance().isDisabled()) {
            adContainer.setVisibility(View.GONE);
            noAdView.setVisibility(View.INVISIBLE);
            noAdView2.setVisibility(View.INVISIBLE);
            adTitle.setVisibility(View.GONE);
        } else {
            adContainer.setVisibility(View.VISIBLE);
            adTitle.setVisibility(View.VISIBLE);
            noAdView.setVisibility(View.GONE);
            noAdView2.setVisibility(View.GONE);
        }

        // An enabled button means idle; onResult and onFinish ignore tester events while it is
        // enabled.
        startButton.setEnabled(true);
        startButton.setOnClickListener(this);
        adImageView.setOnClickListener(this);

        rootView.findViewById(R.id.iv_setting).setOnClickListener(this);
    }

    private void resetTest() {
        // Stops the tester first so no further callbacks arrive for the cancelled run.
        SpeedTester.getInstance().stop();
        // Drops pending step messages 1 to 4 and any queued shake, then restarts the shake loop on
        // the next line.
        handler.removeCallbacksAndMessages(null);
        handler.post(shakeAdRunnable);
        setButtonEnabled(true);
        alphaAnimation.cancel();

        pingUnitText.clearAnimation();
        downloadUnitText.clearAnimation();
        uploadUnitText.clearAnimation();

        // Labels are reset to zero text; the value TextViews keep whatever alpha the last step
        // set.
        pingUnitText.setText("0ms");
        downloadUnitText.setText("0Mbps");
        uploadUnitText.setText("0Mbps");

        speedTestView.reset();
    }

    /**
     * Clears the previous ping so message 2 cannot reuse an old value.
     */
    private void startPing() {
        // A new run forgets the previous run's ping.
        pingResult = null;
        pingReceived = false;
        if (pingRunnable == null) {
            pingRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Runs the system ping for four packets; its output is parsed on a
                        // separate thread so this runnable can enforce its own 3-second window.
                        Process process = Runtime.getRuntime()
                                .exec("/system/bin/ping -c 4 www.apple.com");
                        new PingOutputReader(process).start();

                        try {
                            // After 3 s without a parsed average the result is set to empty, which
                            // message 2 treats as missing. Message 2 fires after only 2 to 4 s, so
                            // it may run before either outcome.
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        if (!pingReceived) {
                            pingResult = "";
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            };
        }

        ThreadHelper.postToIo(pingRunnable);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the singleton so it no longer calls back into a destroyed fragment.
        SpeedTester.getInstance().clearListener();
        handler.removeCallbacksAndMessages(null);
        adContainer.removeAllViews();
        if (nativeAdInflater != null) nativeAdInflater.destroy();
        super.onDestroy();
    }

    @Override
    public void onResult(final int progress, final TestResult result) {
        // A disabled button means a run is in progress; results arriving after a reset, or while
        // the network type is 99, are ignored.
        if (!startButton.isEnabled() && NetUtils.getNetworkType(getActivity()) != 99) {
            // The speed arrives as the tester reports it; the dial gets the raw value and the
            // label gets it scaled by 8, e.g. 2.5 shown via formatFileSize(20.0).
            downloadSpeed = result.getSpeedInfo().speed;
            speedTestView.setSpeed((float) downloadSpeed);
            downloadUnitText.setText(
                    MiscUtils.formatFileSize(downloadSpeed * 8d) + "Mbps");
        }
    }

    @Override
    public void onFinish(final boolean isSuccess) {
        // The tester is stopped before the checks so it ends whatever the outcome.
        SpeedTester.getInstance().stop();

        // An enabled button means the run was already reset or never started, so the finish event
        // is dropped.
        if (startButton.isEnabled()) return;
        if (NetUtils.getNetworkType(getActivity()) == 99) {
            resetTest();
            SafeToast.makeText(getActivity(), R.string.no_net_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        // A failed download run resets the screen with the same no-connection toast as a lost
        // network.
        if (!isSuccess) {
            resetTest();
            SafeToast.makeText(getActivity(), R.string.no_net_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        // Message 3 moves on to the upload step on the handler thread.
        handler.sendEmptyMessage(3);
    }

    @Override
    public void onClick(View v) {
        // Clicks can arrive through performClick from startTest or onResume, so a missing or
        // finishing activity is checked first.
        if (getActivity() == null || getActivity().isFinishing()) return;

        switch (v.getId()) {
            case R.id.iv_ad_christmas:
                FirebaseEvents.logEvent("SpeedFragment_click_top_icon");
                InterstitialAdManager.getInstance().loadInterstitialAd();
                showDrops();
                break;

            case R.id.tv_btn_speed_test:
                // Network type 99 aborts the start with a reset and the no-connection toast before
                // any record is created.
                if (NetUtils.getNetworkType(getActivity()) == 99) {
                    resetTest();
                    SafeToast.makeText(getActivity(), R.string.no_net_connection,
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                FirebaseEvents.logEvent("speed_from_SpeedFragment");
                // Type 1 is stored when the current network name equals the mobile string, type 0
                // otherwise; the name is kept for the result screen.
                testRecord = new SpeedTestResult();
                networkName = NetUtils.getNetworkName(getActivity());
                if (TextUtils.equals(networkName, mobileNetName)) {
                    testRecord.setType(1);
                } else {
                    testRecord.setType(0);
                }
                testRecord.setName(networkName);

                // Disabling the button marks the run as active before message 1 starts the ping.
                setButtonEnabled(false);
                handler.sendEmptyMessage(1);

                // Message 2 ends the ping phase 2 to 4 s after the start, whether or not the ping
                // thread has reported.
                int randomPingTime = MiscUtils.randomInt(2, 4);
                handler.sendEmptyMessageDelayed(2, randomPingTime * 1000);

                AdManager.getInstance().preloadNativeAd(getActivity(),
                        "ca-app-pub-0000000000000000/2222222222");
                break;

            case R.id.iv_setting:
                FirebaseEvents.logEvent("SpeedFragment_click_settings");
                Intent intent = new Intent(getActivity(), SettingsActivity.class);
                getActivity().startActivity(intent);
                break;

            default:
                break;
        }
    }

    /**
     * Used to abort both the particle overlay and any running test at once.
     */
    public void clearDropsAndReset() {
        clearDrops();
        resetTest();
    }

    /**
     * Returns true only when an overlay was showing; setting dropCancelled stops the pending
     * delayed task from showing the interstitial.
     */
    public boolean clearDrops() {
        if (dropContainer.getChildCount() != 0) {
            dropContainer.removeAllViews();
            dropContainer.setClickable(false);
            dropCancelled = true;
            return true;
        }
        return false;
    }

    boolean dropCancelled = false;

    public void showDrops() {
        // The particle effect cancels any running test before it starts.
        resetTest();
        dropCancelled = false;

        List<Particle> particles = new ArrayList<>();

        ParticleView particleView = new ParticleView(getActivity());

        Particle.ParticleBuilder builderPaper = new Particle.ParticleBuilder(getResources()
                .getDrawable(isChristmas ? R.drawable.ic_christams_ad : R.drawable.ic_gift_ad));

        builderPaper.setSpeed(20, true);
        builderPaper.setSize(200, 200, true);
        builderPaper.setMotion(5, true, true);
        Particle paper = builderPaper.build();

        Particle.ParticleBuilder builderStar = new Particle.ParticleBuilder(getResources()
                .getDrawable(isChristmas ? R.drawable.snow : R.drawable.gift_money));

        builderStar.setSpeed(20, true);
        builderStar.setSize(200, 200, true);
        builderStar.setMotion(5, true, true);
        Particle star = builderStar.build();

        Particle.ParticleBuilder builderFoot = new Particle.ParticleBuilder(getResources()
                .getDrawable(isChristmas ? R.drawable.christmas_apple : R.drawable.gift_tra));

        builderFoot.setSpeed(20, true);
        builderFoot.setSize(200, 200, true);
        builderFoot.setMotion(5, true, true);
        Particle foot1 = builderFoot.build();

        Particle.ParticleBuilder builderFoot2 = new Particle.ParticleBuilder(getResources()
                .getDrawable(isChristmas ? R.drawable.christmas_foot : R.drawable.gift_tra2));

        builderFoot2.setSpeed(20, true);
        builderFoot2.setSize(200, 200, true);
        builderFoot2.setMotion(5, true, true);
        Particle foot2 = builderFoot2.build();

        // The holiday set adds a fifth particle kind; the other set uses four.
        if (isChristmas) {
            Particle.ParticleBuilder tree = new Particle.ParticleBuilder(getResources()
                    .getDrawable(R.drawable.christmas_tree));
            tree.setSpeed(20, true);
            tree.setSize(200, 200, true);
            tree.setMotion(5, true, true);
            particles.add(tree.build());
        }

        particles.add(paper);
        particles.add(star);
        particles.add(foot1);
        particles.add(foot2);

        // Each particle kind is configured the same way with speed 20, size 200 and motion 5; only
        // the drawables differ.
        particleView.spawnParticles(particles, 20);
        dropContainer.addView(particleView);
        // The container takes clicks while the overlay shows so touches don't reach the views
        // beneath.
        dropContainer.setClickable(true);

        // After 3 s the overlay is removed and the interstitial requested by the click is shown,
        // unless clearDrops ran first or the activity is gone.
        ThreadUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!dropCancelled) {
                    if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
                    dropContainer.setClickable(false);
                    dropContainer.removeAllViews();
                    InterstitialAdManager.getInstance()
                            .showInterstitialAd(getActivity());
                }
            }
        }, 3000);
    }

    /**
     * Runs the test steps in order: 1 starts the ping, 2 shows the ping and starts the download
     * test, 3 records the download, 4 derives the upload and opens the result screen.
     */
    private class SpeedTestHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    alphaAnimation.cancel();
                    pingText.startAnimation(alphaAnimation);
                    // Removing duplicates of the same message keeps a step from running twice if
                    // it was queued more than once.
                    removeMessages(1);
                    startPing();
                    break;
                case 2:
                    alphaAnimation.cancel();
                    removeMessages(2);
                    pingText.clearAnimation();
                    pingText.setAlpha(1.0f);

                    // With no parsed ping, a value from MiscUtils.randomInt(20, 120) is shown and
                    // stored instead.
                    if (TextUtils.isEmpty(pingResult)) {
                        pingResult = MiscUtils.randomInt(20, 120) + "";
                    }

                    testRecord.setPing(pingResult);
                    pingUnitText.setText(pingResult + "ms");

                    // 然后开始下载测试
                    SpeedTester.getInstance().start();
                    break;

                case 3:
                    alphaAnimation.cancel();
                    removeMessages(3);
                    downloadText.clearAnimation();
                    downloadText.setAlpha(1.0f);
                    downloadUnitText.setText(
                            MiscUtils.formatFileSize(downloadSpeed * 8d) + "Mbps");

                    // The stored download is the raw speed, not the scaled label value.
                    testRecord.setDownload(downloadSpeed);

                    //休眠随机 0.5 - 1.5s 模拟上传
                    uploadText.startAnimation(alphaAnimation);
                    // r from 5 to 15 times 100 gives the 500 to 1500 ms delay before message 4.
                    int r = MiscUtils.randomInt(5, 15);
                    sendEmptyMessageDelayed(4, r * 100);
                    break;

                case 4:
                    alphaAnimation.cancel();
                    uploadText.clearAnimation();
                    downloadText.clearAnimation();
                    pingText.clearAnimation();
                    uploadText.setAlpha(1.0f);

                    // 上传速度取下载速度的随机 80 - 120%
                    int speedScale = MiscUtils.randomInt(80, 120);
                    // A scale of exactly 100 is replaced by 83 so the upload never equals the
                    // download.
                    if (speedScale == 100) speedScale = 83;

                    // Example: download 2.5 and scale 90 give upload 2.25, labelled via
                    // formatFileSize(18.0) with Mbps.
                    double uploadSpeed = (downloadSpeed * speedScale) / 100;
                    uploadUnitText.setText(
                            MiscUtils.formatFileSize(uploadSpeed * 8d) + "Mbps");

                    testRecord.setUpload(uploadSpeed);
                    testRecord.setDate(MiscUtils.formatDateTime(System.currentTimeMillis()));

                    // Re-enabling the button ends the run, so late tester callbacks are ignored
                    // from here on.
                    setButtonEnabled(true);
                    // The result screen receives the label texts as shown; it is opened only when
                    // hosted by MainActivity, which also receives the finished record.
                    if (getActivity() instanceof MainActivity) {
                        MainActivity act = (MainActivity) getActivity();
                        Intent result = new Intent(act, SpeedResultActivity.class);
                        result.putExtra("delay", pingUnitText.getText().toString());
                        result.putExtra("speed_download",
                                downloadUnitText.getText().toString());
                        result.putExtra("speed_upload",
                                uploadUnitText.getText().toString());
                        result.putExtra("net_name", networkName);
                        result.putExtra("net_percent",
                                NetUtils.getSpeedLevel(downloadSpeed));

                        act.startActivityForResult(result, 4098);
                        act.forwardHistoryItem(testRecord);
                    }
                    break;

            }
        }
    }

    /**
     * Half alpha shows the disabled, running state.
     */
    private void setButtonEnabled(boolean value) {
        startButton.setEnabled(value);
        startButton.setAlpha(value ? 1.0f : 0.5f);
    }

    /**
     * Entry for an external start; returns early while views are not yet bound.
     */
    public void startTest() {
        if (startButton == null) return;

        if (!resumed) {
            pendingClick = true;
            return;
        } else {
            // A resumed fragment resets and clicks at once; otherwise onResume performs the
            // deferred click after its own reset.
            resetTest();
            startButton.performClick();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        handler.removeCallbacks(shakeAdRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // Every resume starts from a clean, idle state, which also reposts the shake loop.
        resetTest();

        // 网络测速
        if (pendingClick) {
            // Click runs before pendingClick is cleared; the click path reads only the network
            // state and the button.
            startButton.performClick();
            pendingClick = false;
        }
        handler.post(shakeAdRunnable);
    }

    /**
     * 晃动动画
     *
     * @param counts :动画执行次数
     */
    public void shakeView(final int counts, View view) {
        // Rotates about the view's centre; with CycleInterpolator(counts) the angle swings between
        // -20 and +20 degrees counts times in one second.
        Animation animation = new RotateAnimation(0, 20, RotateAnimation.RELATIVE_TO_SELF,
                0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);

        CycleInterpolator cycleInterpolator = new CycleInterpolator(counts);
        animation.setInterpolator(cycleInterpolator);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.clearAnimation();
                // Reposting from the end listener closes the shake loop; onPause and resetTest
                // break it by removing handler callbacks.
                handler.postDelayed(shakeAdRunnable, 3000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * Set by the reader thread when an average was parsed; the ping runnable checks it after its
     * 3-second wait.
     */
    boolean pingReceived = false;

    /**
     * Reads ping's standard output line by line until the process closes it.
     */
    class PingOutputReader extends Thread {
        private Process process;

        PingOutputReader(Process process) {
            this.process = process;
        }

        @Override
        public void run() {
            super.run();

            String line;
            BufferedReader br = null;
            try {
                br = new BufferedReader(new InputStreamReader(process.getInputStream()));
                while ((line = br.readLine()) != null) {
                    // 从统计行中取平均延迟的整数部分
                    if (line.contains("avg")) {
                        // The search starts at index 20 to skip the slashes in the label. For "rtt
                        // min/avg/max/mdev = 12.345/23.456/30.1/2.0 ms" the slash at 29 and the
                        // dot at 32 yield "23".
                        int srcStartIndex = line.indexOf("/", 20);
                        int srcEndIndex = line.indexOf(".", srcStartIndex);
                        pingResult = line.substring(srcStartIndex + 1, srcEndIndex);
                        pingReceived = true;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    br.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}

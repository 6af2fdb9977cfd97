/*
 * Builds a house-ad view from a layout resource and wires its click. createView inflates the
 * layout and picks the promotion type, then bindViews fills the images and texts and attaches the
 * click listener. In test-speed mode the ad promotes the speed test, and a click opens
 * MainActivity with the test_speed extra. Otherwise it picks one of two app promotions, and a
 * click hands that app's store link and package to Browser.openUrl. The listener reads adType,
 * adUrl and adPackage when clicked, so it acts on the values the last bindViews call left in those
 * fields.
 */
package com.star.happy.speedtest.ads;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.Browser;

/**
 * House ad that promotes the speed test or other apps.
 */
public class AdBannerView {

    /**
     * Holds the view from the latest createView call; each call inflates a fresh view and replaces
     * it.
     */
    private View adView;
    private Activity activity;
    private int layoutRes;

    private String adType;
    private String adUrl = "";
    private String adPackage = "";
    /**
     * Nothing in the class assigns this field again, so createView always takes the test-speed
     * branch while it keeps this initial value.
     */
    private boolean testSpeedMode = true;

    public AdBannerView(Activity activity, int layoutRes) {
        this.activity = activity;
        this.layoutRes = layoutRes;
    }

    /**
     * Needs adView and adType set first, which is why only createView calls it. clickType 0 or 1
     * picks where the listener goes, and any other value attaches no listener at all.
     */
    private void bindViews(int clickType) {
        ImageView ivAdBigImg = adView.findViewById(R.id.iv_ad_big_img);
        ImageView ivAdLogo = adView.findViewById(R.id.iv_ad_logo);
        TextView tvAdTitle = adView.findViewById(R.id.tv_ad_title);
        TextView tvAdContent = adView.findViewById(R.id.tv_ad_content);
        TextView tvAdBtnInstall = adView.findViewById(R.id.tv_ad_btn_install);
        // Both the button label and the corner icon follow the mode: in test-speed mode the button
        // reads test_your_speed and the corner icon is hidden.
        tvAdBtnInstall.setText(testSpeedMode ? R.string.test_your_speed : R.string.install);
        View ivAdCornerIcon = adView.findViewById(R.id.iv_ad_corner_icon);
        ivAdCornerIcon.setVisibility(testSpeedMode ? View.GONE : View.VISIBLE);
        if (TextUtils.equals(adType, "happy_sleep")) {
            ivAdLogo.setImageResource(R.drawable.sleep_ad_icon);
            ivAdBigImg.setImageResource(R.drawable.commercial_default_img);
            tvAdTitle.setText(R.string.happy_sleep_title);
            tvAdContent.setText(R.string.happy_sleep_content);
            adUrl = "https://play.google.com/store/apps/details?id=com.star.happy.sleep.helper";
            adPackage = "com.star.happy.sleep.helper";
        } else if (TextUtils.equals(adType, "happy_eliminate")) {
            ivAdLogo.setImageResource(R.drawable.eliminate_ad_icon);
            ivAdBigImg.setImageResource(R.drawable.commercial_default_img);
            tvAdTitle.setText(R.string.happy_eliminate_title);
            tvAdContent.setText(R.string.happy_eliminate_content);
            adUrl = "https://play.google.com/store/apps/details?id=com.star.happy.eliminate";
            adPackage = "com.star.happy.eliminate";
        } else if (TextUtils.equals(adType, "happy_test_speed")) {
            ivAdLogo.setImageResource(R.mipmap.ic_speed_launcher);
            ivAdBigImg.setImageResource(R.drawable.speed_ad_img);
            tvAdTitle.setText(R.string.app_name);
            tvAdContent.setText(R.string.no_history_guide_test);
        }
        // The big image is shown for every type, including one that matched no branch above.
        ivAdBigImg.setVisibility(View.VISIBLE);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In test-speed mode only the happy_test_speed type reacts to a click; any other
                // type does nothing.
                if (testSpeedMode) {
                    if (TextUtils.equals(adType, "happy_test_speed")) {
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.putExtra("test_speed", true);
                        activity.startActivity(intent);
                        FirebaseEvents.logEvent("speed_from_ad_click");
                        // When the ad sits in another activity, that activity is finished after
                        // MainActivity starts, so Back does not return to it.
                        if (!(activity instanceof MainActivity)) {
                            activity.finish();
                        }
                    }
                } else {
                    Browser.openUrl(activity.getApplicationContext(), adUrl, adPackage);
                }
            }
        };
        if (clickType == 0) {
            // 整个广告位可点
            adView.setOnClickListener(click);
        } else if (clickType == 1) {
            // 只有按钮可点
            tvAdBtnInstall.setOnClickListener(click);
        }
    }

    public View createView(int clickType) {
        adView = View.inflate(activity, layoutRes, null);
        if (testSpeedMode) {
            adType = "happy_test_speed";
        } else {
            // Uses the parity of the current time in milliseconds as a rough coin flip. For
            // example, 1000 picks happy_sleep and 1001 picks happy_eliminate.
            adType = (System.currentTimeMillis() % 2 == 0) ? "happy_sleep" : "happy_eliminate";
        }
        bindViews(clickType);
        return adView;
    }

}

/*
 * Shows the tool box screen and routes taps on its entries. The entries are boost, signal, Wi-Fi
 * device detection, contact, rate and share. onCreateView inflates the layout and registers the
 * fragment itself as the click listener for every entry. onClick then picks the action by view id
 * and logs a Firebase event for each one. On one channel, the rate entry is removed from the
 * layout before the view is returned.
 */
package com.star.happy.speedtest.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.star.happy.speedtest.AppConfig;
import com.star.happy.speedtest.ads.AdManager;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.toolbox.boost.BoostActivity;
import com.star.happy.speedtest.toolbox.signal.SignalActivity;
import com.star.happy.speedtest.toolbox.wifidetect.WifiDetectActivity;
import com.star.happy.speedtest.util.FeedbackHelper;
import com.star.happy.speedtest.util.ShareUtils;
import com.star.happy.speedtest.view.RateDialog;

public class ToolBoxFragment extends Fragment implements View.OnClickListener {
    /**
     * Kept so the inflated layout stays reachable after onCreateView returns.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.fragment_tool_box, container, false);
        // All six entries share this fragment as their listener, and onClick tells them apart by
        // view id.
        rootView.findViewById(R.id.rl_boost).setOnClickListener(this);
        rootView.findViewById(R.id.rl_signal).setOnClickListener(this);
        rootView.findViewById(R.id.rl_contact_us).setOnClickListener(this);
        rootView.findViewById(R.id.rl_rate_us).setOnClickListener(this);
        rootView.findViewById(R.id.rl_share_us).setOnClickListener(this);
        rootView.findViewById(R.id.rl_detect).setOnClickListener(this);
        // the rate entry is hidden on the huawei channel
        if(TextUtils.equals("huawei", AppConfig.channel)){
            // GONE both hides the row and removes it from the layout, so it takes no space and
            // cannot be tapped.
            rootView.findViewById(R.id.rl_rate_us).setVisibility(View.GONE);
        }
        return rootView;
    }

    @Override
    public void onClick(View view) {
        Activity activity = this.getActivity();
        // Three entries start a screen, and the other three open feedback, the rate dialog or a
        // share sheet. Each then logs its own event name.
        switch (view.getId()) {
            case R.id.rl_boost: {
                Intent intent = new Intent(activity, BoostActivity.class);
                activity.startActivity(intent);
                FirebaseEvents.logEvent("boost_from_ToolBox");
                // The native ad is preloaded right after the boost screen is started.
                AdManager.getInstance().preloadNativeAd(activity, "ca-app-pub-0000000000000000/0000000000");
                break;
            }
            case R.id.rl_signal: {
                Intent intent = new Intent(activity, SignalActivity.class);
                activity.startActivity(intent);
                FirebaseEvents.logEvent("signal_from_ToolBox");
                break;
            }
            case R.id.rl_contact_us: {
                FeedbackHelper.sendFeedback(this.getActivity());
                FirebaseEvents.logEvent("ToolBox_Click_Contact_Us");
                break;
            }

            case R.id.rl_rate_us: {
                new RateDialog(this.getActivity()).show();
                FirebaseEvents.logEvent("ToolBox_Click_Rate_Us");
                break;
            }

            case R.id.rl_share_us: {
                // The share message comes from string resources, and the store link from AppConfig
                // is passed alongside it.
                String shareMsg = getString(R.string.share_text);
                ShareUtils.share(this.getActivity(), AppConfig.storeUrl, shareMsg);
                FirebaseEvents.logEvent("ToolBox_Click_Share_Us");
                break;
            }

            case R.id.rl_detect:{
                Intent intent = new Intent(activity, WifiDetectActivity.class);
                activity.startActivity(intent);
                FirebaseEvents.logEvent("ToolBox_Click_wifi_detect");
                break;
            }
            // Ids not listed here do nothing.
            default:break;
        }

    }
}

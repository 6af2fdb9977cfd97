/*
 * Builds the settings screen: onCreateView inflates the layout and initViews wires two clickable
 * rows and fills in the version label. onClick then either opens the clear-history dialog or
 * launches WebViewActivity with a bundled privacy page picked by the device's locale country. Each
 * handled click is logged to Firebase under a name prefixed with the fragment's name.
 */
package com.star.happy.speedtest.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.star.happy.speedtest.WebViewActivity;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.view.ClearHistoryDialog;

public class SettingsFragment extends Fragment implements View.OnClickListener {
    private View rootView;

    public SettingsFragment() {
    }

    /**
     * Prefixes every event name so it is grouped under this screen, e.g. "clear_history" is logged
     * as "SettingsFragment_clear_history".
     */
    private void logEvent(String event){
        FirebaseEvents.logEvent("SettingsFragment_"+event);
    }

    private void initViews() {
        /**
         *清除速度测试数据
         */
        this.rootView.findViewById(R.id.rl_clear_speed_history).setOnClickListener(this);
        /**
         * APP版本信息
         */
        TextView appVersionName = rootView.findViewById(R.id.rl_version).findViewById(R.id.tv_version);
        // The version text is a fixed literal, not read from the installed package.
        appVersionName.setText("1.0.6.3");
        /**
         * 隐私政策
         */
        this.rootView.findViewById(R.id.rl_privacy).setOnClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment system adds the returned view itself;
        // rootView must be assigned before initViews, which looks up rows through it.
        this.rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        initViews();
        return this.rootView;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        // getActivity() is null once the fragment is detached, so a late click is ignored rather
        // than building a dialog or Intent without a context.
        if (activity == null) return;
        int id = v.getId();
        if (id == R.id.rl_clear_speed_history) {
            new ClearHistoryDialog(activity).show();
            logEvent("clear_history");
        } else if (id == R.id.rl_privacy) {
            String url;
            Intent intent = new Intent(activity, WebViewActivity.class);
            // Only the country code "CN" selects the Chinese page; any other country, or an empty
            // one, falls back to the English page.
            if (TextUtils.equals(activity.getResources().getConfiguration().locale.getCountry(), "CN"))
                url="file:///android_asset/speed_privacy.html";
            else url="file:///android_asset/speed_privacy_en.html";
            intent.putExtra("url",url);
            startActivity(intent);
            logEvent("enter_privacy");
        }
    }
}

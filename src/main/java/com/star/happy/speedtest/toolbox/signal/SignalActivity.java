/*
 * Shows the current Wi-Fi or cellular signal level as a ring and a text grade, refreshed by
 * polling every 500 ms while the screen is in the foreground. onResume starts the ring animation
 * and sends the first poll message, each poll re-arms itself, and onPause cancels both. A poll
 * picks one of three states. With no connection it shows a no-network panel. On mobile data
 * without location permission it shows a panel whose button asks for that permission. Otherwise it
 * clears the panel and reads the level. The state field keeps the panels from being rebuilt on
 * every tick.
 */
package com.star.happy.speedtest.toolbox.signal;

import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.star.happy.speedtest.MainActivity;
import com.star.happy.speedtest.SpeedApplication;
import com.star.happy.speedtest.analytics.firebase.FirebaseEvents;
import com.star.happy.speedtest.netmanager.R;
import com.star.happy.speedtest.util.LocationPermissionUtils;
import com.star.happy.speedtest.util.NetUtils;
import com.star.happy.speedtest.util.SignalStrength;
import com.star.happy.speedtest.view.CircleAnimView;
import com.star.happy.speedtest.view.CircleProgress;
import com.star.happy.speedtest.view.HelpDialog;

public class SignalActivity extends AppCompatActivity implements View.OnClickListener{
    private CircleProgress progressView;
    private CircleAnimView animView;
    private TextView signalText;
    private FrameLayout noNetContainer;
    private TextView speedTestButton;
    private WifiManager wifiManager;
    private TelephonyManager telephonyManager;
    private View noNetView;
    /**
     * Holds the state last shown: NO_NET, NO_PERMISSION or NO. It starts at NO, so the first
     * connected tick does not clear the container, which is still empty.
     */
    int state = NO;
    /**
     * Built with the no-argument constructor on the thread that creates the activity, so messages
     * are handled on the main thread and may touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == UPDATE_SIGNAL) {
                // Dropping any pending poll before re-posting keeps at most one queued, so an
                // extra UPDATE_SIGNAL does not double the 500 ms rate.
                removeMessages(UPDATE_SIGNAL);
                sendEmptyMessageDelayed(UPDATE_SIGNAL, 500);
                if (!NetUtils.isNetworkConnected(SpeedApplication.getAppContext())) {
                    if (state != NO_NET) {
                        state = NO_NET;
                        showNoNet(true);
                    }
                } else if (!NetUtils.isWifiConnected(SpeedApplication.getAppContext()) && !LocationPermissionUtils.hasLocationPermission(SignalActivity.this)) {
                    if (state != NO_PERMISSION) {
                        state = NO_PERMISSION;
                        showNoNet(false);
                    }
                } else {
                    // The panel is removed only when leaving one of the other two states, while
                    // the level is read on every connected tick.
                    if (state != NO) {
                        removeNoNetView();
                    }
                    state = NO;
                    updateSignal();
                }
            }
        }
    };

    private static final int NO_NET = -2;
    private static final int NO = -1;
    private static final int NO_PERMISSION = 0;
    private static final int UPDATE_SIGNAL = 0x1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signal);
        initViews();
        initSystemServices();
    }

    @Override
    public void onPause() {
        super.onPause();
        animView.stopAnim();
        // Clearing all callbacks and messages stops the polling loop, which would otherwise keep
        // re-posting itself while the screen is hidden.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        animView.startAnim();
        handler.sendEmptyMessage(UPDATE_SIGNAL);
    }

    private void initSystemServices() {
        // WifiManager is taken from the application context, so the manager does not hold a
        // reference to this activity.
        wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    }

    private void initViews() {
        animView = findViewById(R.id.view_circle_anim);
        progressView = findViewById(R.id.view_circle_progress);
        signalText = findViewById(R.id.tv_result);
        noNetContainer = findViewById(R.id.fl_no_net_container);
        speedTestButton = findViewById(R.id.tv_btn_speed_test);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.iv_help).setOnClickListener(this);
        speedTestButton.setOnClickListener(this);
    }

    private void removeNoNetView() {
        noNetContainer.removeAllViews();
    }

    /**
     * Inflates the panel once and reuses it. true gives the no-network look with the button
     * hidden. false gives the mobile-data look, whose button requests location permission through
     * onClick.
     */
    private void showNoNet(boolean noNetwork) {
        if (noNetView == null) {
            noNetView = LayoutInflater.from(this).inflate(R.layout.signal_no_net_layout, null);
        }
        ImageView iv = noNetView.findViewById(R.id.iv_no_net);
        TextView tv = noNetView.findViewById(R.id.tv_no_net_text);
        TextView enable = noNetView.findViewById(R.id.tv_enable);
        if (noNetwork) {
            iv.setImageResource(R.drawable.ic_no_net);
            tv.setText(R.string.no_net);
            enable.setVisibility(View.GONE);
        } else {
            iv.setImageResource(R.drawable.ic_mobile);
            tv.setText(R.string.not_wifi);
            enable.setVisibility(View.VISIBLE);
            enable.setOnClickListener(this);
        }
        // Clearing the container first detaches the reused panel, since a view that still has a
        // parent cannot be added again.
        noNetContainer.removeAllViews();
        noNetContainer.addView(noNetView);
    }

    /**
     * Takes the level from the Wi-Fi connection info when Wi-Fi is connected, else from the
     * telephony service, and feeds the same value to both the ring and the text grade.
     */
    private void updateSignal() {
        int level;
        if (NetUtils.isWifiConnected(this)) {
            WifiInfo info = wifiManager.getConnectionInfo();
            level = SignalStrength.getWifiSignalLevel(info);
        } else {
            level = SignalStrength.getCellSignalLevel(telephonyManager);
        }
        progressView.setProgress(level);
        showSignalStrength(level);
    }

    /**
     * Thresholds are checked from the top and each bound is exclusive: -25 gives strong, -30 and
     * -50 give good, -80 gives medium, and -102 or lower gives weak.
     */
    private void showSignalStrength(int level) {
        if (level > -30) {
            signalText.setText(R.string.signal_strength_strong);
        } else if (level > -67) {
            signalText.setText(R.string.signal_strength_good);
        } else if (level > -102) {
            signalText.setText(R.string.signal_strength_medium);
        } else {
            signalText.setText(R.string.signal_strength_weak);
        }
    }

    @Override
    public void onBackPressed() {
        // Returns to MainActivity with extra view_pos 2 and the rate-dialog flag set.
        // super.onBackPressed then finishes this screen.
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("view_pos", 2);
        MainActivity.setShowRateDialogOnResume(true);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_back:
                // The back icon takes the same path as the system back key.
                onBackPressed();
                break;
            case R.id.iv_help:
                new HelpDialog(this).show();
                break;
            case R.id.tv_btn_speed_test:
                // Starts MainActivity with the test_speed extra, logs the event, and closes this
                // screen so it is no longer on the back stack.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("test_speed", true);
                startActivity(intent);
                FirebaseEvents.logEvent("speed_from_SignalActivity");
                finish();
                break;
            case R.id.tv_enable:
                // This id is only clickable after showNoNet(false) has attached the listener.
                LocationPermissionUtils.requestLocationPermission(this);
                break;
        }
    }
}

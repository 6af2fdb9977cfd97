package com.star.happy.speedtest.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.star.happy.speedtest.netmanager.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

/**
 * Connection state, network names and local addresses. The connection is read from
 * getActiveNetworkInfo(), which still reports the type and mobile subtype the callers classify.
 */
public class NetUtils {
    // getNetworkType values. Callers compare against the literals (99 for no connection).
    private static final int NETWORK_NONE = 99;
    private static final int NETWORK_OTHER = 0;
    private static final int NETWORK_WIFI = 1;
    private static final int NETWORK_2G = 2;
    private static final int NETWORK_3G = 3;
    private static final int NETWORK_4G = 4;

    /** What Android reports where the MAC address is hidden from apps (Android 6 and later). */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    /** Download speed, in Mbps, at which getSpeedLevel reaches about 63%. */
    private static final double SPEED_LEVEL_SCALE_MBPS = 25.0;

    private NetUtils() {
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() ? info : null;
    }

    public static boolean isNetworkConnected(Context context) {
        return getActiveNetworkInfo(context) != null;
    }

    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 99 with no connection, 1 for Wi-Fi, 2, 3 or 4 for a 2G, 3G or 4G mobile network, and 0 for
     * anything else (ethernet, or a mobile subtype outside those lists such as 5G).
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return NETWORK_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORK_WIFI;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORK_OTHER;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORK_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_4G;
            default:
                return NETWORK_OTHER;
        }
    }

    /**
     * The Wi-Fi SSID without its quotes, R.string.mobile_net on a mobile network, or "" otherwise.
     * Android's "<unknown ssid>" (returned without location permission) passes through unchanged,
     * because the result screen checks for it and asks again later.
     */
    public static String getNetworkName(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null) {
            return "";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            // WifiManager is taken from the application context: before Android 7 one obtained
            // from an activity kept that activity alive.
            Context app = context.getApplicationContext();
            WifiManager wifiManager = (WifiManager) (app != null ? app : context)
                    .getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
            if (ssid == null) {
                return "";
            }
            // Android quotes SSIDs that decode as UTF-8; others come as bare hex and stay as they are.
            if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                ssid = ssid.substring(1, ssid.length() - 1);
            }
            return ssid;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return context.getString(R.string.mobile_net);
        }
        return "";
    }

    /**
     * How the download speed ranks, as a whole percent from 0 to 99. The curve saturates:
     * level = 100 * (1 - e^(-Mbps / 25)), with Mbps = bytesPerSecond * 8 / 1024 / 1024 as the app
     * displays it, capped at 99. So 5 Mbps gives 18, 25 Mbps 63, 50 Mbps 86, and 100 Mbps or more
     * 98 to 99. Zero, negative and NaN speeds give 0.
     */
    public static int getSpeedLevel(double bytesPerSecond) {
        if (!(bytesPerSecond > 0)) {
            return 0;
        }
        double mbps = bytesPerSecond * 8 / 1024 / 1024;
        int level = (int) (100 * (1 - Math.exp(-mbps / SPEED_LEVEL_SCALE_MBPS)));
        return Math.max(0, Math.min(99, level));
    }

    /**
     * This device's first non-loopback IPv4 address, or "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            if (interfaces == null) {
                return "";
            }
            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The MAC of "wlan0" in upper-case colon form, such as "AA:BB:CC:DD:EE:FF". Where there is no
     * such interface or its address is hidden, Android's placeholder 02:00:00:00:00:00 is returned.
     */
    public static String getWifiMacAddress() {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            byte[] mac = wlan != null ? wlan.getHardwareAddress() : null;
            if (mac == null || mac.length == 0) {
                return HIDDEN_MAC;
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : mac) {
                if (sb.length() > 0) {
                    sb.append(':');
                }
                sb.append(String.format(Locale.US, "%02X", b));
            }
            return sb.toString();
        } catch (SocketException e) {
            e.printStackTrace();
            return HIDDEN_MAC;
        }
    }
}

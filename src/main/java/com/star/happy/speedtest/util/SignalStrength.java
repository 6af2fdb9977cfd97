package com.star.happy.speedtest.util;

import android.net.wifi.WifiInfo;
import android.telephony.CellSignalStrength;
import android.telephony.TelephonyManager;

import java.util.List;

/**
 * Signal strength in dBm. Named like android.telephony.SignalStrength, which is therefore written
 * out in full here.
 */
public class SignalStrength {
    /**
     * The weakest value, returned when no signal is known. It equals WifiInfo's invalid rssi.
     */
    private static final int MIN_DBM = -127;

    private SignalStrength() {
    }

    /**
     * The Wi-Fi rssi, or MIN_DBM for null info or an invalid rssi.
     */
    public static int getWifiSignalLevel(WifiInfo info) {
        if (info == null) {
            return MIN_DBM;
        }
        return Math.max(info.getRssi(), MIN_DBM);
    }

    /**
     * The dBm of the first cell strength that reports one, or MIN_DBM when there is no
     * TelephonyManager, no SignalStrength or no available cell strength.
     */
    public static int getCellSignalLevel(TelephonyManager telephonyManager) {
        if (telephonyManager == null) {
            return MIN_DBM;
        }
        android.telephony.SignalStrength signalStrength = telephonyManager.getSignalStrength();
        if (signalStrength == null) {
            return MIN_DBM;
        }
        List<CellSignalStrength> strengths = signalStrength.getCellSignalStrengths();
        if (strengths == null) {
            return MIN_DBM;
        }
        for (CellSignalStrength strength : strengths) {
            int dbm = strength.getDbm();
            // Integer.MAX_VALUE (CellInfo.UNAVAILABLE) means this cell reports no value.
            if (dbm != Integer.MAX_VALUE) {
                return Math.max(dbm, MIN_DBM);
            }
        }
        return MIN_DBM;
    }
}

/*
 * Builds the list of devices on the local network. The phone comes first, from its own IP, Wi-Fi
 * MAC and build model, then one entry for each line of the system's ip neighbor output that
 * carries a MAC address. If the command cannot run, exits non-zero or fails partway, the list
 * still holds the phone and any neighbours already parsed.
 */
package com.star.happy.speedtest.toolbox.wifidetect;

import android.os.Build;

import com.star.happy.speedtest.util.DebugLog;
import com.star.happy.speedtest.util.IoUtils;
import com.star.happy.speedtest.util.NetUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DeviceUtils {


    public static DeviceInfo getLocalDevice() {
        DeviceInfo info = new DeviceInfo(NetUtils.getLocalIpAddress(), NetUtils.getWifiMacAddress());

        info.setManufacturer(Build.MANUFACTURER);
        info.setModel(Build.MODEL);
        return info;
    }

    public static List<DeviceInfo> getConnectedDevices() {
        final String cmd = "ip neighbor";
        List<DeviceInfo> deviceInfoList = new ArrayList<DeviceInfo>();
        deviceInfoList.add(getLocalDevice());
        BufferedReader bufferedReader = null;
        try {
            Process process = Runtime.getRuntime().exec(cmd);
            // Waits for the command to exit before reading, so its exit code can be checked. A
            // non-zero code returns only the local device.
            process.waitFor();
            if (process.exitValue() != 0) {
                return deviceInfoList;
            }
            bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));
            String str;
            while ((str = bufferedReader.readLine()) != null) {
                String ip = str.substring(0, str.indexOf(" "));
                String mac = "";
                // Matches 2 to 6 colon-separated groups of one or two hex digits, such as
                // "aa:bb:cc:dd:ee:ff". Only the first match after the ip is used, so the groups of
                // an IPv6 address are not taken for the MAC.
                Pattern p = Pattern.compile("((([0-9,A-F,a-f]{1,2}" + ":" + "){1,5})[0-9,A-F,a-f]{1,2})");
                Matcher m = p.matcher(str.substring(ip.length()));
                while (m.find()) {
                    mac = m.group(1);
                    break;
                }
                // Lines with no MAC and lines carrying the all-zero address are skipped.
                if (mac.isEmpty() || mac.equals("00:00:00:00:00:00")) {
                    continue;
                }
                // Locale.US keeps the upper-casing of the hex letters the same under every device
                // locale.
                DeviceInfo info = new DeviceInfo(ip, mac.toUpperCase(Locale.US));
                DebugLog.log("DeviceUtils", "device ip = " + info.getIp() + ", mac = " + info.getMac());
                deviceInfoList.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is still null when the command failed or exited non-zero, and that case
            // reaches here too.
            IoUtils.closeQuietly(bufferedReader);
        }
        return deviceInfoList;
    }
}

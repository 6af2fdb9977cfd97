/*
 * Holds one network device found by a scan, keyed by IP and MAC. Two instances are equal only when
 * both have non-null, matching IP and MAC strings, and the hash adds the two string hashes so
 * equal pairs hash alike.
 */
package com.star.happy.speedtest.toolbox.wifidetect;

import android.text.TextUtils;

public class DeviceInfo {
    private String model;
    private String manufacturer;
    private String ip;
    private String mac;
    public DeviceInfo(String ip, String mac) {
        this.ip = ip;
        this.mac = mac;
    }
    // The manufacturer is not stored.
    public void setManufacturer(String manufacturer) {
    }
    public void setModel(String model) {
        this.model = model;
    }
    /**
     * Returns the first non-empty value of model, manufacturer and IP, so a scanned neighbour with
     * no model set shows its IP.
     */
    public String getDisplayName() {
        String res = model;
        if (TextUtils.isEmpty(res)) {
            res = manufacturer;
        }
        if (TextUtils.isEmpty(res)) {
            res = ip;
        }
        return res;
    }
    public String getIp() {
        return ip;
    }
    public String getMac() {
        return mac;
    }
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        try {
            if (ip == null || mac == null || o == null || getClass() != o.getClass()) return false;
            DeviceInfo that = (DeviceInfo) o;
            return ip.equals(that.ip) && mac.equals(that.mac);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
    @Override
    public int hashCode() {
        // Without both keys, equals never matches another instance, so a fresh object's hash is
        // returned instead.
        if (ip == null || mac == null) {
            return new Object().hashCode();
        } else {
            return ip.hashCode() + mac.hashCode();
        }
    }
}

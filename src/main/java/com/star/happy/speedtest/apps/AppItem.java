package com.star.happy.speedtest.apps;

import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

/**
 * One scanned process, as ProcessMonitor fills it. ProcessMonitor gives some fields other meanings
 * than their names: label holds the package name, version the display name, and versionCode the
 * pid. Two items are equal when their package names are equal, which lets ProcessMonitor find an
 * already listed package with contains and indexOf.
 */
public class AppItem {

    private String packageName;
    private String label;
    private String version;
    private int versionCode;
    /**
     * In kilobytes, from the process's private dalvik memory.
     */
    private long size;
    private double rating;
    private ApplicationInfo applicationInfo;
    /**
     * Nothing sets the icon, so it stays null; the boost list loads icons through AppIconCache.
     */
    private Drawable icon;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public double getRating() {
        return rating;
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setApplicationInfo(ApplicationInfo applicationInfo) {
        this.applicationInfo = applicationInfo;
    }

    public Drawable getIcon() {
        return icon;
    }

    /**
     * Equal by package name only; two items without a package name are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppItem)) {
            return false;
        }
        AppItem other = (AppItem) o;
        return packageName == null ? other.packageName == null : packageName.equals(other.packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}

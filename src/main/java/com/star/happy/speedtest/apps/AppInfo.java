package com.star.happy.speedtest.apps;

import android.graphics.drawable.Drawable;

/**
 * One row of the boost list. Rows are equal when their package names are equal, which
 * ProcessMonitor relies on to merge entries of the same package.
 */
public class AppInfo {

    private String packageName;
    private String name;
    /**
     * The process id, as ProcessMonitor stores it.
     */
    private int pid;
    private Drawable icon;
    /**
     * In kilobytes; the boost list shows it divided by 1024 as MB.
     */
    private long dataSize;
    private double speed;
    /**
     * A scanned app starts selected, since BoostActivity counts every app as selected when the list
     * is first shown.
     */
    private boolean selected = true;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    /**
     * The value stored with setPid.
     */
    public int getPid() {
        return pid;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public long getDataSize() {
        return dataSize;
    }

    public void setDataSize(long dataSize) {
        this.dataSize = dataSize;
    }

    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Equal by package name only; rows without a package name, such as ProcessMonitor's summary
     * row, are equal to each other.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppInfo)) {
            return false;
        }
        AppInfo other = (AppInfo) o;
        return packageName == null ? other.packageName == null : packageName.equals(other.packageName);
    }

    @Override
    public int hashCode() {
        return packageName == null ? 0 : packageName.hashCode();
    }
}

/*
 * Holds the values of one speed test result as plain fields with getters and setters, and
 * HistoryListAdapter reads them to fill a history row.
 */
package com.star.happy.speedtest.history.model;

public class SpeedTestResult {

    String name;
    String date;
    /**
     * Compared only against 1 by HistoryListAdapter, which picks the mobile icon for 1 and the
     * wifi icon for any other value.
     */
    int type;
    /**
     * Kept as text and shown with "ms" appended, so no number formatting is applied.
     */
    String ping;
    /**
     * Both rates are multiplied by 8 by HistoryListAdapter before formatting.
     */
    double  download;
    double upload;

    public void setDate(String date) {
        this.date = date;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPing(String ping) {
        this.ping = ping;
    }

    public int getType() {
        return type;
    }

    public String getPing() {
        return ping;
    }

    public double getUpload() {
        return upload;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUpload(double upload) {
        this.upload = upload;
    }

    public String getName() {
        return name;
    }

    public void setDownload(double download) {
        this.download = download;
    }

    public double getDownload() {
        return download;
    }

    public String getDate() {
        return date;
    }
}

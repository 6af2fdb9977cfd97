/*
 * Mutable progress record for one download, shared by the download thread and the tester; fields
 * are read and written directly, with no accessors or copying.
 */
package com.star.happy.speedtest.speedtest.bean;

//测速过程信息的实体类
public class SpeedInfo {
    public int now;
    public long total;
    public double speed;
    public long time;
    public boolean timeout;
    /**
     * errorCode is 0 while a download runs; SpeedTester drops any update whose code is -1 and
     * treats negative final codes specially.
     */
    public int errorCode;

    @Override
    public String toString() {
        return "SpeedInfo{" +
                "total=" + total +
                ", now=" + now +
                ", time=" + time +
                ", speed=" + speed +
                ", timeout=" + timeout +
                ", timeout=" + errorCode +
                '}';
    }
}

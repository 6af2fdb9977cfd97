/*
 * Result holder handed to ResultListener.onResult. It carries a SpeedInfo together with a code and
 * a message, and implements Parcelable so Android can put it in a Bundle or Intent.
 */
package com.star.happy.speedtest.speedtest.bean;

import android.os.Parcel;
import android.os.Parcelable;

//测速结果的实体类
public class TestResult implements Parcelable {
    private int resultCode = -1;
    private SpeedInfo speedInfo;
    private String message = null;

    public TestResult() {
    }

    public void setSpeedInfo(SpeedInfo speedInfo){
        this.speedInfo=speedInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The parcel holds resultCode and then message, and the Parcel constructor reads them back in
     * that same order. Only these two fields travel through a Parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.resultCode);
        dest.writeString(this.message);
    }

    public SpeedInfo getSpeedInfo() {
        return speedInfo;
    }


    protected TestResult(Parcel in) {
        this.resultCode = in.readInt();
        this.message = in.readString();
    }

    /**
     * Android looks up this static CREATOR field when it rebuilds instances from a Parcel.
     */
    public static final Creator<TestResult> CREATOR = new Creator<TestResult>() {
        @Override
        public TestResult createFromParcel(Parcel source) {
            return new TestResult(source);
        }

        @Override
        public TestResult[] newArray(int size) {
            return new TestResult[size];
        }
    };

}

/*
 * Callback pair used by SpeedTester: onResult for each progress update or replayed sample, and
 * onFinish with a success flag when a run ends.
 */
package com.star.happy.speedtest.speedtest.d;

import com.star.happy.speedtest.speedtest.bean.TestResult;

public interface ResultListener {
    void onResult(int code, TestResult data);

    void onFinish(boolean success);

}

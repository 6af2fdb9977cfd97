/*
 * Receives raw SpeedInfo updates, which SpeedTestManager forwards from the download thread.
 */
package com.star.happy.speedtest.speedtest.d;

import com.star.happy.speedtest.speedtest.bean.SpeedInfo;

public interface SpeedListener {
    void onSpeedUpdate(SpeedInfo speedInfo);
}

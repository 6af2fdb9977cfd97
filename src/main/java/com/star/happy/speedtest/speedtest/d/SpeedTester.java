/*
 * Singleton front end that starts a download test and relays its progress to a single
 * ResultListener on the handler's thread. The manager's download thread calls onSpeedUpdate, which
 * posts the SpeedInfo as an MSG_LISTENER message. The handler turns each message into onResult
 * calls and, at the end, into onFinish. When a final update carries a negative errorCode,
 * prepare() loads samples from SpeedEstimator, and sendNext() emits them one every 200 ms through
 * MSG_SEND_NEXT before finishing with success. The replay state (index, speeds, current, result)
 * changes only inside handler messages.
 */
package com.star.happy.speedtest.speedtest.d;

import android.os.Handler;
import android.os.Message;

import com.star.happy.speedtest.SpeedApplication;
import com.star.happy.speedtest.speedtest.bean.SpeedInfo;
import com.star.happy.speedtest.speedtest.bean.TestResult;
import com.star.happy.speedtest.speedtest.e.SpeedEstimator;
import com.star.happy.speedtest.speedtest.e.SpeedTestManager;

import java.util.ArrayList;

//运行速度测试的接口类
public class SpeedTester implements Callback, SpeedListener {
    /**
     * volatile so that the double-checked lock in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile SpeedTester INSTANCE;
    private SpeedTestManager worker;
    private ResultListener listener;

    private ArrayList<Double> speeds;
    private int index = 0;
    private SpeedInfo current;
    private SpeedInfo info;
    private TestResult result;
    private boolean succeeded;

    /**
     * The manager is built once, with this tester as its only SpeedListener.
     */
    private SpeedTester() {
        worker = new SpeedTestManager(SpeedApplication.getAppContext(), this);
    }

    /*
     获取实例
     */
    public static SpeedTester getInstance() {
        if (INSTANCE == null) {
            synchronized (SpeedTester.class) {
                if (INSTANCE == null) {
                    INSTANCE = new SpeedTester();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * 开始测试
     */
    public void start() {
        worker.start();
    }

    /**
     * 停止测试
     */
    public void stop() {
        // Cancelling the manager stops the download, and removing pending MSG_SEND_NEXT halts a
        // sample replay midway. MSG_LISTENER messages that are already queued are still delivered.
        worker.stop();
        if(handler.hasMessages(MSG_SEND_NEXT)){
            handler.removeMessages(MSG_SEND_NEXT);
        }
    }

    /**
     * 设置监听器
     *
     * @param listener 监听器
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }

    /**
     * 清除监听器
     */
    public void clearListener() {
        this.listener = null;
    }

    /**
     * Resets the replay: index goes back to 0, a new sample list is loaded, and new current and
     * result objects are created for sendNext to reuse. A null list ends the run at once with
     * onFinish(false).
     */
    private void prepare() {
        index = 0;
        speeds = SpeedEstimator.getSpeedList();
        current = new SpeedInfo();
        result = new TestResult();
        if (speeds != null) {
            handler.sendEmptyMessage(MSG_SEND_NEXT);
        } else {
            listener.onFinish(false);
        }
    }

    @Override
    public void onSpeedUpdate(SpeedInfo speedInfo) {
        // Runs on the download or timer thread; posting moves handling onto the handler's thread.
        // msg.obj is the downloader's shared SpeedInfo, not a copy, so the handler reads whatever
        // values it holds at handling time.
        Message msg = Message.obtain();
        msg.what = MSG_LISTENER;
        msg.obj = speedInfo;
        handler.sendMessage(msg);
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
     * that thread must have one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LISTENER:
                    SpeedInfo info = (SpeedInfo) msg.obj;
                    // An update whose errorCode is -1 is ignored completely.
                    if (info.errorCode != -1) {
                        TestResult result = new TestResult();
                        result.setSpeedInfo(info);
                        if (listener != null) {
                            // succeeded is refreshed on every update, so onFinish reports whether
                            // the last update had errorCode 0.
                            succeeded = info.errorCode == 0;
                            // Download still in progress: the update is forwarded and kept in the
                            // info field.
                            if (info.now < info.total && !info.timeout) {
                                listener.onResult(0, result);
                                SpeedTester.this.info = info;
                            } else  if (info.now == info.total || info.timeout) {
                                // Final update, either all bytes read or timed out. Queued
                                // progress is dropped so it cannot arrive after the end. Example:
                                // network type 2 sends errorCode -5 with now and total both 0.
                                // reportSpeed(0) returns at once, onResult fires, and because -5
                                // is negative prepare() starts the sample replay.
                                SpeedEstimator.reportSpeed(info.speed);
                                handler.removeMessages(MSG_LISTENER);
                                listener.onResult(0, result);
                                if (info.errorCode < 0) {
                                    prepare();
                                } else {
                                    listener.onFinish(succeeded);
                                }
                            }else {
                                // Reached when now exceeds total, as when contentLength() gave -1
                                // for an unknown length. The run then ends without a final
                                // onResult.
                                handler.removeMessages(MSG_LISTENER);
                                if (info.errorCode < 0) {
                                    prepare();
                                } else {
                                    listener.onFinish(succeeded);
                                }
                            }
                        } else {
                            // With no listener registered, only the final speed is still passed to
                            // reportSpeed.
                            if (info.now == info.total || info.timeout) {
                                SpeedEstimator.reportSpeed(info.speed);
                            }
                        }
                    }
                    break;
                case MSG_SEND_NEXT:
                    sendNext();
                    break;
            }
        }
    };

    //发送消息
    private void sendNext() {
        // Each call emits one sample and schedules the next after 200 ms. Example: 26 samples give
        // 26 onResult calls over about 5 s, then onFinish(true). If the listener is null, nothing
        // is rescheduled and index stays put. The same current and result objects are passed every
        // time.
        if (index < speeds.size()) {
            if (listener != null) {
                current.speed = speeds.get(index);
                result.setSpeedInfo(current);
                listener.onResult(0, result);
                index++;
                handler.sendEmptyMessageDelayed(MSG_SEND_NEXT, 200);
            }
        } else {
            // Past the last sample, both message kinds are cleared so nothing fires after
            // onFinish(true), and index is reset.
            if (listener != null) {
                handler.removeMessages(MSG_LISTENER);
                handler.removeMessages(MSG_SEND_NEXT);
                listener.onFinish(true);
                index = 0;
            }
        }
    }

    /**
     * These are message ids; the value 200 of MSG_SEND_NEXT is unrelated to the 200 ms delay in
     * sendNext.
     */
    private static final int MSG_LISTENER = 0;
    private static final int MSG_SEND_NEXT = 200;
}

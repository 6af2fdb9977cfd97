/*
 * Owns the download thread and passes its SpeedInfo updates on to registered SpeedListeners.
 * start() builds a DownloadThread when needed and starts it, and stop() cancels it and drops the
 * reference. notifyListeners runs on whichever download, watchdog or timer thread calls it, not on
 * the thread that called start().
 */
package com.star.happy.speedtest.speedtest.e;

import android.content.Context;

import com.star.happy.speedtest.speedtest.bean.SpeedInfo;
import com.star.happy.speedtest.speedtest.d.SpeedListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 测速管理类，执行测速任务，并将测试结果回调给监听器
 */
public class SpeedTestManager{

    private DownloadThread worker;
    private List<SpeedListener> listeners;

    /**
     * A null listener is skipped, so the list may be empty, and updates then reach no one.
     */
    public SpeedTestManager(Context context, SpeedListener listener) {
        listeners = new ArrayList<>();
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * 停止线程
     */
    private void stopWorker() {
        // Clearing worker makes the next start build a new thread; the old one winds down on its
        // own once it sees cancelled.
        if (worker != null) {
            worker.cancel(true);
            worker.interrupt();
            worker = null;
        }
    }

    /**
     * 开始线程任务
     */
    private void startWorker() {
        // A thread runs only once, so a started worker is stopped and replaced by a new one.
        if (worker != null && worker.getState() != Thread.State.NEW) {
            stopWorker();
        }
        if (worker == null) {
            worker = new DownloadThread(this);
        }
        worker.start();
    }

    /**
     * 向监听器通告测试结果
     *
     * @param speedInfo 测试结果
     */
    public void notifyListeners(SpeedInfo speedInfo) {
        // The list is iterated without locking; it is changed only in the constructor, so
        // concurrent calls from several threads read a fixed list.
        Iterator<SpeedListener> iterator = listeners.iterator();

        while (iterator.hasNext()) {
            SpeedListener listener = iterator.next();
            listener.onSpeedUpdate(speedInfo);
        }
    }

    /**
     * 开始测试
     */
    public void start() {
        startWorker();

    }

    /**
     * 停止测试
     */
    public void stop() {
        stopWorker();
    }

}

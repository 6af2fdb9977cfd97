/*
 * Lazily created, process-wide relay that holds at most one clear-history listener. Each
 * notifyClear call reaches whichever listener is set, and does nothing while none is set.
 * Registering a new listener replaces the previous one.
 */
package com.star.happy.speedtest;

public class HistoryCleaner {

    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static HistoryCleaner instance;

    private HistoryCleaner() {
    }

    public static HistoryCleaner getInstance() {
        if (instance == null) {
            synchronized (HistoryCleaner.class) {
                if (instance == null) {
                    instance = new HistoryCleaner();
                }
            }
        }
        return instance;
    }

    private OnClearHistoryListener listener;

    public void clearListener() {
        this.listener = null;
    }

    public void notifyClear() {
        if (listener != null) {
            listener.onClearHistory();
        }
    }

    public void setOnClearHistoryListener(OnClearHistoryListener listener) {
        this.listener = listener;
    }

    public interface OnClearHistoryListener {
        void onClearHistory();
    }
}

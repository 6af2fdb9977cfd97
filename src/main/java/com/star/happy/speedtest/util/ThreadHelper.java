/*
 * Runs tasks on two lazily started background threads, one for database work and one for IO, each
 * with a Handler on its looper. Posting holds the class lock, so starting a thread and posting to
 * it happen together. A thread found dead is replaced before the post.
 */
package com.star.happy.speedtest.util;

import android.os.Handler;
import android.os.HandlerThread;

public class ThreadHelper {
    private static HandlerThread ioThread;
    private static HandlerThread dbThread;

    private static Handler ioHandler;
    private static Handler dbHandler;

    private ThreadHelper() {
    }

    private static void startDbThread() {
        // A missing or dead thread is replaced with a new one and a fresh handler.
        if (dbThread == null || !dbThread.isAlive()) {
            dbThread = new HandlerThread("DBThread");
            dbThread.start();
            dbHandler = new Handler(dbThread.getLooper());
        }
        // Covers a live thread that has no handler yet.
        if (dbHandler == null) {
            dbHandler = new Handler(dbThread.getLooper());
        }
    }

    private static void startIoThread() {
        if (ioThread == null || !ioThread.isAlive()) {
            ioThread = new HandlerThread("IOThread");
            ioThread.start();
            ioHandler = new Handler(ioThread.getLooper());
        }
        if (ioHandler == null) {
            ioHandler = new Handler(ioThread.getLooper());
        }
    }

    public static void postToDb(Runnable task) {
        synchronized (ThreadHelper.class) {
            startDbThread();

            dbHandler.post(new TaskRunnable(task));
        }
    }

    public static void postToIo(Runnable task) {
        synchronized (ThreadHelper.class) {
            startIoThread();

            ioHandler.post(new TaskRunnable(task));
        }
    }

    /**
     * Wraps each task so that a null task is skipped on the worker thread.
     */
    static class TaskRunnable implements Runnable {
        private Runnable task;

        public TaskRunnable(Runnable t) {
            task = t;
        }

        public void run() {
            if (task != null) {
                task.run();
            }
        }
    }
}

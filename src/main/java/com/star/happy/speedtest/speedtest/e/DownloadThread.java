/*
 * Worker thread that times an HTTP GET of one large file and publishes progress through
 * SpeedTestManager.notifyListeners, always using the same SpeedInfo object. run() checks the
 * network type and then calls download(), calling it a second time if it returns false. Each
 * download() makes up to two request attempts. Each attempt is guarded by a 5-second watchdog
 * thread that marks the info as timed out unless the response or a stop comes first. The volatile
 * flags cancelled, finished and timedOut pass signals between this thread, the watchdog and
 * cancel().
 */
package com.star.happy.speedtest.speedtest.e;

import com.star.happy.speedtest.SpeedApplication;
import com.star.happy.speedtest.speedtest.bean.SpeedInfo;
import com.star.happy.speedtest.util.NetUtils;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * 下载类，执行下载动作，并将测试结果发送给SpeedTestManager
 */
public class DownloadThread extends Thread {

    /**
     * The single object passed on every update; receivers hold a reference, so later writes here
     * show up in updates that were posted earlier.
     */
    private SpeedInfo info;
    /**
     * Kept across download() calls, so the first failed response or exception is silent, and only
     * a later one sets errorCode -2 and notifies.
     */
    private boolean firstAttempt = true;
    private volatile boolean cancelled;
    private volatile boolean finished;
    private volatile boolean timedOut;
    /**
     * The current watchdog; each startTimeout replaces it and stopTimeout clears it.
     */
    private Thread timeoutThread = null;

    private SpeedTestManager manager;

    public DownloadThread(SpeedTestManager manager) {
        this.manager = manager;
        info = new SpeedInfo();
    }

    /**
     * download() returns true when the outcome is already settled (read finished, cancelled, timed
     * out, or unknown host) and false on failure, so only a failure leads to the second call.
     */
    @Override
    public void run() {
        //获取连接类型
        int networkType = NetUtils.getNetworkType(SpeedApplication.getAppContext());
        // Network type 2 skips the download and reports errorCode -5 at once, with now and total
        // both 0.
        if (networkType == 2) {
            info.errorCode = -5;
            manager.notifyListeners(info);
        } else if (!download()) {
            //失败时再试一次
            download();
        }
    }

    //执行下载操作
    private boolean download() {

        InputStream inputStream = null;
        try {
            // finished is reset because the watchdog and the read loop both treat it as "this
            // attempt is settled".
            finished = false;

            // A setting may point the test at another server; the default is the public file.
            String downloadUrl = System.getProperty("speedtest.download.url", "https://download.microsoft.com/download/7/1/7/7179A150-F2D2-4502-9D70-4B59EA148EAA/IE11-Windows6.1-x64-en-us.exe");
            // Progress restarts at zero for this call, while speed and timeout keep their earlier
            // values.
            info.now = 0;
            info.errorCode = 0;

            // i is declared outside the loop so the check after it can tell whether any attempt
            // ran to its end.
            int i = 0;
            for (; i < 2; i++) {
                if (cancelled)
                    break;
                // The watchdog covers connecting and receiving headers and is stopped once execute
                // returns. OkHttp's own 5 s connect and read timeouts apply beneath it.
                startTimeout(5000L);
                OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                clientBuilder.connectTimeout(5, TimeUnit.SECONDS);
                clientBuilder.readTimeout(5, TimeUnit.SECONDS);
                OkHttpClient client = clientBuilder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(downloadUrl);
                // The identity encoding asks the server not to compress, so the counted bytes
                // match contentLength.
                requestBuilder.addHeader("Accept-Encoding", "identity");
                requestBuilder.addHeader("Connection", "keep-alive");
                requestBuilder.addHeader("Accept", "*/*");
                Request getRequest = requestBuilder.build();

                Response response = client.newCall(getRequest).execute();
                // If the watchdog fired while execute was blocking, it has normally already sent
                // errorCode -4 with timeout set, so this attempt only closes the response and
                // counts as settled.
                if (timedOut) {
                    response.close();
                    return true;
                }
                stopTimeout();
                if (cancelled)
                    return true;
                // Non-success status: the first such failure over the thread's life only clears
                // firstAttempt. A later one sets errorCode -2 and sends it through a Timer after 1
                // s. Either way download() returns false.
                if (!response.isSuccessful()) {
                    if (!cancelled) {
                        synchronized (info) {
                            finished = true;
                            if (firstAttempt) {
                                firstAttempt = false;
                            } else {
                                info.errorCode = -2;
                                Timer timer = new Timer();
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        manager.notifyListeners(info);
                                        timer.cancel();
                                    }
                                }, 1 * 1000);
                            }
                        }
                    }
                    response.close();
                    return false;
                }
                byte[] buffer = new byte[BUFFER_LENGTH];
                inputStream = null;
                int count = 0;
                // st marks the start of the body, so the measured speed leaves out connect and
                // header time.
                final long st = System.currentTimeMillis();
                long et = 0;

                if (response.body() == null) {
                    info.errorCode = -3;
                } else {
                    info.total = response.body().contentLength();
                    inputStream = response.body().byteStream();
                    if (inputStream != null) {
                        int len;
                        try {
                            while ((len = inputStream.read(buffer)) != -1) {
                                if (cancelled)
                                    return true;
                                if (finished)
                                    return true;
                                info.now += len;
                                et = System.currentTimeMillis();
                                // After 5000 ms of reading, the info is marked timed out and
                                // finished. The update below still goes out, and the next pass
                                // returns because finished is set.
                                if (et - st > 5000) {
                                    synchronized (info) {
                                        info.timeout = true;
                                        finished = true;
                                    }
                                }
                                // An update is sent on every fifth chunk, on reaching total, or
                                // once timed out; requiring et - st to be nonzero avoids dividing
                                // by zero. Example: 400000 bytes in 2000 ms gives 400000 * 1000 /
                                // 2000 = 200000 bytes per second.
                                if (et - st != 0 && (info.timeout || info.now == info.total || count % 5 == 0)) {
                                    synchronized (info) {
                                        info.speed = info.now * 1000d / (et - st);
                                        manager.notifyListeners(info);
                                    }
                                }
                                count++;
                            }
                            //读取完毕
                            return true;
                        } catch (IOException e) {
                            // A read error leaves errorCode -3, and the loop moves on to its next
                            // attempt.
                            info.errorCode = -3;
                        } finally {
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else {
                        info.errorCode = -3;
                    }
                }
            }
            // Reached when the attempts ended without returning, for instance after a null body or
            // a read error. If no speed was ever measured, the last errorCode is still sent so the
            // listener learns the run ended.
            if (i > 0 && info.speed<=0 && !cancelled) {
                manager.notifyListeners(info);
            }
            return false;
        } catch (Exception e) {
            // An unknown host is reported once with errorCode 1. Setting timedOut and stopping the
            // watchdog keeps it from reporting again, and returning true stops run() from
            // retrying.
            if (e instanceof UnknownHostException) {
                if (!timedOut) {
                    timedOut = true;
                    stopTimeout();
                    info.errorCode = 1;
                    manager.notifyListeners(info);
                }
                return true;
            } else if (e instanceof MalformedURLException)
                ;
            else if (e instanceof ProtocolException)
                ;
            else if (e instanceof SocketException)
                ;
            else if (e instanceof UnknownServiceException)
                ;
            else if (e instanceof SecurityException)
                ;
            else if (e instanceof IOException)
                ;

            // Same two-strike rule as for a bad status: the first exception only clears
            // firstAttempt, and a later one sends errorCode -2 after 1 s. Nothing is sent if the
            // test was cancelled or the watchdog already fired.
            if (!cancelled && !timedOut) {
                synchronized (info) {
                    finished = true;
                    stopTimeout();
                    if (firstAttempt) {
                        firstAttempt = false;
                    } else {
                        info.errorCode = -2;

                        Timer timer = new Timer();
                        timer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                manager.notifyListeners(info);
                                timer.cancel();
                            }
                        }, 1 * 1000);

                    }
                }
            }
            e.printStackTrace();
        }finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                }
            }
        }
        return false;
    }

    /**
     * 取消任务，并中断当前线程
     *
     * @param cancel 是否取消
     */
    public void cancel(boolean cancel) {
        // cancelled is checked between steps and between chunks. interrupt() can also break a
        // blocking call, which then lands in the exception path, where cancelled suppresses any
        // report.
        cancelled = cancel;
        stopTimeout();
        interrupt();
    }

    /**
     * 执行超时计时器
     *
     * @param timeout 超时时间
     */
    private void startTimeout(final long timeout) {
        // Each call starts a fresh watchdog. stopTimeout interrupts its sleep, and the catch below
        // lets it end without reporting.
        timedOut = false;
        timeoutThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    sleep(timeout);
                    // timedOut is set even when the test was cancelled or finished, so download()
                    // still sees an expired watchdog. A report goes out only if neither flag is
                    // set.
                    timedOut = true;
                    if (!cancelled && !finished) {
                        synchronized (info) {
                            info.errorCode = -4;
                            info.timeout = true;
                            manager.notifyListeners(info);
                        }
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });
        timeoutThread.setName("timeOutThread" + System.currentTimeMillis());
        timeoutThread.start();
    }

    /**
     * 停止计时器线程
     */
    private void stopTimeout() {
        // Dropping the reference after the interrupt lets the next startTimeout install a new
        // watchdog; with no watchdog running this does nothing.
        if (timeoutThread != null) {
            try {
                timeoutThread.interrupt();
            } catch (Exception e) {
                e.printStackTrace();
            }
            timeoutThread = null;
        }
    }

    /**
     * 1024 << 2 gives 4096 bytes per read.
     */
    private static final int BUFFER_LENGTH = 1024 << 2;
}

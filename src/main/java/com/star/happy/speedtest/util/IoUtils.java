package com.star.happy.speedtest.util;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {

    private IoUtils() {
    }

    /**
     * For finally blocks: a null stream is skipped and a failing close is ignored, so it cannot
     * hide the exception that is already propagating.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }
}

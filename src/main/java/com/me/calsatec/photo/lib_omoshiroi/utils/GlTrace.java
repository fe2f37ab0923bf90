/*
 * A single global stopwatch for render timing, with start and mark sharing one static start time.
 */
package com.me.calsatec.photo.lib_omoshiroi.utils;

import android.os.SystemClock;
import android.util.Log;

/**
 * Logs how long the steps of a render take: start() sets the clock, each mark() logs the time
 * elapsed since then.
 */
public class GlTrace {
    public static final String TAG = "GlTrace";

    /**
     * Shared by all threads. A mark before any start measures from 0, which gives the full time
     * since boot.
     */
    private static long startTime = 0;

    public static void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static void mark(String label) {
        Log.d(TAG, label + ": " + (SystemClock.elapsedRealtime() - startTime) + " ms");
    }
}

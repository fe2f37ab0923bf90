// Stand-in for the stickerviews library (hoa.library.stickerviews), which no registry serves;
// written from this project's callers.
package hoa.library.stickerviews.common;

import android.os.SystemClock;
import android.util.Log;

/** Logging and a per-thread stopwatch for the background tasks. */
public class MiscUtils {
    private static final String TAG = "MiscUtils";
    private static final ThreadLocal<Long> START = new ThreadLocal<>();

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /** Starts this thread's stopwatch. */
    public static void startTimer() {
        START.set(SystemClock.elapsedRealtime());
    }

    /** Logs the time since this thread's startTimer() call. */
    public static void logElapsed(String label) {
        Long start = START.get();
        long elapsed = start == null ? 0 : SystemClock.elapsedRealtime() - start;
        Log.d(TAG, label + " took " + elapsed + " ms");
    }
}

// Stand-in for the stickerviews library (hoa.library.stickerviews), which no registry serves;
// written from this project's callers.
package hoa.library.stickerviews.util;

import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import hoa.library.stickerviews.common.BaseTask;

/**
 * One background thread that runs tasks in the order given. A {@link BaseTask} gets the bitmap
 * {@link BitmapHolder} holds and its result is stored back there.
 */
public class BackgroundExecutor {
    private static final String TAG = "BackgroundExecutor";
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(final Runnable runnable) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (runnable instanceof BaseTask) {
                        BaseTask task = (BaseTask) runnable;
                        BitmapHolder holder = BitmapHolder.getInstance();
                        task.bitmap = holder.getBitmap();
                        task.run();
                        holder.setBitmap(task.bitmap);
                    } else {
                        runnable.run();
                    }
                } catch (Throwable t) {
                    // A failed task leaves the held bitmap as it was; later tasks still run.
                    Log.e(TAG, "task failed: " + runnable, t);
                }
            }
        });
    }
}

// Stand-in for the stickerviews library (hoa.library.stickerviews), which no registry serves;
// written from this project's callers.
package hoa.library.stickerviews.common;

import android.graphics.Bitmap;

/**
 * A step run on the full-size bitmap by {@link hoa.library.stickerviews.util.BackgroundExecutor}:
 * before run() the executor puts the held bitmap in {@link #bitmap}; run() leaves its result there,
 * and the executor stores it back.
 */
public abstract class BaseTask implements Runnable {
    public Bitmap bitmap;
    public String name;

    public String getName() {
        return name;
    }
}

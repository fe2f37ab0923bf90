// Stand-in for the stickerviews library (hoa.library.stickerviews), which no registry serves;
// written from this project's callers.
package hoa.library.stickerviews.manager;

import android.graphics.Bitmap;

/** Hands a bitmap from one screen to the next (too big for an Intent). */
public class BitmapManager {
    private static final BitmapManager INSTANCE = new BitmapManager();

    private Bitmap bitmap;

    public static BitmapManager instance() {
        return INSTANCE;
    }

    public synchronized void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public synchronized Bitmap getBitmap() {
        return bitmap;
    }

    /** Drops the reference; the bitmap itself is not recycled, as its owner may still use it. */
    public synchronized void clear() {
        bitmap = null;
    }
}

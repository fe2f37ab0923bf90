// Stand-in for the stickerviews library (hoa.library.stickerviews), which no registry serves;
// written from this project's callers.
package hoa.library.stickerviews.util;

import android.graphics.Bitmap;

/**
 * Holds the full-size bitmap the background tasks work on; each task's result replaces it.
 */
public class BitmapHolder {
    private static final BitmapHolder INSTANCE = new BitmapHolder();

    private volatile Bitmap bitmap;

    public static BitmapHolder getInstance() {
        return INSTANCE;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

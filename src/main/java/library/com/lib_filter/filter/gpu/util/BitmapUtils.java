/*
 * Static helpers for decoding a bitmap from a file path and for freeing a bitmap's pixel memory.
 */
package library.com.lib_filter.filter.gpu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /**
     * Decodes the whole file at full size; null when it cannot be decoded.
     */
    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Recycles the bitmap unless it is null or already recycled; gc then asks the VM to collect.
     */
    public static void recycle(Bitmap bitmap, boolean gc) {
        // With a null bitmap or one recycled before, recycling is skipped, so the method can be
        // called twice on the same bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        if (gc) {
            System.gc();
        }
    }
}

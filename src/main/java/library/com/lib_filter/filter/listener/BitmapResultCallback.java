/*
 * Single-method callback through which the bitmap from a filter run reaches the caller.
 */
package library.com.lib_filter.filter.listener;

import android.graphics.Bitmap;

/**
 * Receives a bitmap once filtering is done; the filtered bitmap, or the source when the filter
 * could not run.
 */
public interface BitmapResultCallback {
    void onBitmapReady(Bitmap bitmap);
}

/*
 * One-method callback that carries the bitmap a filter run produced.
 */
package library.com.lib_filter.filter.listener;

import android.graphics.Bitmap;

/**
 * Receives the result of a GpuFilterSource's filterAsync.
 */
public interface FilterResultCallback {
    void onFilterResult(Bitmap bitmap);
}

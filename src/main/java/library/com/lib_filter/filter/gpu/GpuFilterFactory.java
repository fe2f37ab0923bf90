/*
 * Ties GpuFilterType to rendering: createFilter builds a filter, filterForType renders with it on
 * the calling thread through GpuFilterHelper, and asyncFilter passes a ready filter to
 * BitmapFilterTask.
 */
package library.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import library.com.lib_filter.filter.gpu.base.BaseFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;
import library.com.lib_filter.filter.listener.BitmapResultCallback;

/**
 * Builds the filter for a GpuFilterType and runs it, on the calling thread (filterForType) or in
 * the background (asyncFilter).
 */
public class GpuFilterFactory {

    /**
     * A new filter for the type; NOFILTER gives a BaseFilter, which draws the image unchanged.
     */
    public static ImageFilter createFilter(Context context, GpuFilterType type) {
        // GpuFilterType has only NOFILTER, so every call returns a fresh BaseFilter and no two
        // renders share one.
        return new BaseFilter();
    }

    /**
     * Filters on a BitmapFilterTask, which hands the result (or the source, when rendering fails)
     * to the callback on the main thread.
     */
    public static void asyncFilter(Bitmap bitmap, ImageFilter filter, BitmapResultCallback callback) {
        BitmapFilterTask.startFilter(bitmap, filter, callback);
    }

    /**
     * Filters on the calling thread through GpuFilterHelper.filterBitmap: the source when
     * rendering fails, null for a null or recycled source.
     */
    public static Bitmap filterForType(Context context, Bitmap bitmap, GpuFilterType type) {
        // A new filter is built on each call, so nothing carries over between calls.
        return GpuFilterHelper.filterBitmap(bitmap, createFilter(context, type));
    }
}

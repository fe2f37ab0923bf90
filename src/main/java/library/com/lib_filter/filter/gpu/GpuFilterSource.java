/*
 * Keeps a filter type and a source bitmap, then filters on demand. filterAsync reads both fields
 * at the moment of the call, builds a new filter for the type and relays the finished bitmap to
 * the caller's FilterResultCallback.
 */
package library.com.lib_filter.filter.gpu;

import android.graphics.Bitmap;

import library.com.lib_filter.filter.listener.BitmapResultCallback;
import library.com.lib_filter.filter.listener.FilterResultCallback;

/**
 * An image source that is a source bitmap filtered by a GpuFilterType.
 */
public class GpuFilterSource extends ImageSource {
    private GpuFilterType filterType = GpuFilterType.NOFILTER;
    /**
     * Null until setSourceBitmap; filterAsync passes whatever is held, null included.
     */
    private Bitmap sourceBitmap;

    public void setFilterType(GpuFilterType filterType) {
        this.filterType = filterType;
    }

    public GpuFilterType getFilterType() {
        return filterType;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    /**
     * Filters the source bitmap by the type in the background and reports the result.
     */
    public void filterAsync(final FilterResultCallback filterCallBack) {
        GpuFilterFactory.asyncFilter(sourceBitmap, GpuFilterFactory.createFilter(context, filterType),
                new BitmapResultCallback() {
                    @Override
                    public void onBitmapReady(Bitmap bitmap) {
                        filterCallBack.onFilterResult(bitmap);
                    }
                });
    }

    /**
     * Drops the reference to the source bitmap, which stays the caller's.
     */
    public void release() {
        // The filter type is kept, so a newly set bitmap filters with the same type.
        sourceBitmap = null;
    }
}

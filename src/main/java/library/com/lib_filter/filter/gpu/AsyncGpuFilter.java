/*
 * Filters one source bitmap with a chosen GPU filter type and intensity, reports results to a
 * FilterResultCallback and caches the last one. The type and source setters pass their value to
 * the superclass and store it here; every setter drops the cached result. filterAsync either
 * reports the cached bitmap at once or starts filterWithType, whose ResultForwarder stores the new
 * bitmap before forwarding it. release recycles the cached bitmap, so a bitmap delivered earlier
 * must not be used after that call.
 */
package library.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import library.com.lib_filter.filter.gpu.filters.ImageFilter;
import library.com.lib_filter.filter.listener.BitmapResultCallback;
import library.com.lib_filter.filter.listener.FilterResultCallback;

/**
 * Caches the last filtered bitmap so repeated filterAsync calls reuse it until a setter changes
 * what is filtered or release recycles it.
 */
public class AsyncGpuFilter extends GpuFilterSource {

    /**
     * Percentage scale: filterWithType divides it by 100, so 100 gives filter strength 1.0 and 50
     * gives 0.5.
     */
    private int intensity = 100;
    private GpuFilterType filterType=GpuFilterType.NOFILTER;

    private Bitmap bitmap=null;
    private Bitmap resultBitmap=null;

    @Override
    public void setFilterType(GpuFilterType filterType) {
        super.setFilterType(filterType);
        this.filterType=filterType;
        // Only the reference is dropped; the old result is not recycled, and release will no
        // longer reach it.
        resultBitmap=null;
    }

    @Override
    public GpuFilterType getFilterType() {
        return this.filterType;
    }
    @Override
    public void setSourceBitmap(Bitmap bitmap) {
        super.setSourceBitmap(bitmap);
        this.bitmap=bitmap;
        resultBitmap=null;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
        resultBitmap = null;
    }

    public int getIntensity() {
        return this.intensity;
    }

    @Override
    public void filterAsync(final FilterResultCallback filterCallBack) {
        // A result that was recycled elsewhere counts as absent and triggers a fresh filter pass.
        boolean cached = resultBitmap != null && !resultBitmap.isRecycled();
        if(!cached) {
            try {
                synchronized (bitmap) {
                    filterWithType(this.context, bitmap, this.filterType, this.intensity, new ResultForwarder(filterCallBack));
                }
            } catch (Throwable e) {
                // No source bitmap, or no filter for the type: null tells the caller nothing came.
                filterCallBack.onFilterResult(null);
            }
        }
        Log.d("asyncFilterForType ", " "+bitmap+"__"+this.filterType+"___"+this.intensity);
        // A cached result is reported at once; a new one reaches the callback through
        // ResultForwarder.
        if (cached) filterCallBack.onFilterResult(resultBitmap);
    }

    class ResultForwarder implements BitmapResultCallback {
        private FilterResultCallback consumer;
        ResultForwarder(FilterResultCallback consumer) {
            this.consumer = consumer;
        }
        @Override
        public void onBitmapReady(Bitmap bitmap) {
            // Storing the bitmap before forwarding it lets the next filterAsync call take the
            // cached path without filtering again.
            resultBitmap = bitmap;
            consumer.onFilterResult(resultBitmap);
        }
    }

    @Override
    public void release() {
        super.release();
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            resultBitmap.recycle();
        }
        resultBitmap = null;
    }

    public static void filterWithType(Context context, Bitmap bitmap, GpuFilterType type, int intensity, BitmapResultCallback resultCallback) {
        // The filter created for this log message is discarded; the one actually used is built on
        // the next line.
        Log.d("asyncFilterForType ", "4444444  "+bitmap+"__"+GpuFilterFactory.createFilter(context, type));
        ImageFilter filter = GpuFilterFactory.createFilter(context, type);
        filter.setIntensity(intensity / 100.0f);
        GpuFilterFactory.asyncFilter(bitmap, filter, resultCallback);
    }

}

/*
 * Wraps one filter pass in an AsyncTask. startFilter configures a new task and executes it, the
 * background step calls GpuFilterHelper.filterBitmap, and onPostExecute hands the bitmap to the
 * callback on the main thread.
 */
package library.com.lib_filter.filter.gpu;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import library.com.lib_filter.filter.gpu.filters.ImageFilter;
import library.com.lib_filter.filter.listener.BitmapResultCallback;

public class BitmapFilterTask extends AsyncTask {
    private Bitmap bitmap;
    private ImageFilter filter;
    private BitmapResultCallback callback;

    @Override
    protected Object doInBackground(Object[] params) {
        return this.filterInBackground((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        this.deliverResult((Bitmap) result);
    }

    public static void startFilter(Bitmap bitmap, ImageFilter filter, BitmapResultCallback callback) {
        BitmapFilterTask task = new BitmapFilterTask();
        task.setup(bitmap, filter, callback);
        // The empty String array matches the cast in doInBackground; passing another array type
        // would fail there.
        task.execute(new String[0]);
    }

    public void setup(Bitmap bitmap, ImageFilter filter, BitmapResultCallback callback) {
        this.bitmap = bitmap;
        this.filter = filter;
        this.callback = callback;
    }

    protected Bitmap filterInBackground(String... args) {
        return GpuFilterHelper.filterBitmap(this.bitmap, this.filter);
    }

    protected void deliverResult(Bitmap bitmap) {
        if (this.callback != null) {
            // The source reference is dropped only when a callback exists.
            this.bitmap = null;
            this.callback.onBitmapReady(bitmap);
        }

    }
}

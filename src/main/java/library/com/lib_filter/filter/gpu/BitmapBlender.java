/*
 * Runs a filter pass over a source bitmap on a new background thread and delivers the result
 * through a BitmapResultCallback. blend builds a fresh instance, configure stores the inputs and
 * prepares a DST_ATOP paint, and runAsync starts BlendWorker. The worker filters the source with
 * the filter type of the base layer and posts the result back through the Handler. If it fails,
 * the callback gets the unfiltered source directly on the worker thread instead.
 */
package library.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;

import library.com.lib_filter.filter.listener.BitmapResultCallback;

public class BitmapBlender {
    private Context context;
    private Bitmap sourceBitmap;
    private ImageSource baseLayer;
    private ImageSource overlayLayer;
    private ImageSource maskLayer;
    private BitmapResultCallback callback;
    private Paint paint;
    Bitmap resultBitmap = null;
    /**
     * The Handler is bound to the Looper of the thread that creates the instance, so blend must be
     * called from a thread that has one, usually the main thread.
     */
    private final Handler handler = new Handler();

    public static void blend(Context context, Bitmap sourceBitmap, ImageSource baseLayer, ImageSource overlayLayer, ImageSource maskLayer, BitmapResultCallback callback) {
        BitmapBlender blender = new BitmapBlender();
        blender.configure(context, sourceBitmap, baseLayer, overlayLayer, maskLayer, callback);
        blender.runAsync();
    }

    public void configure(Context context, Bitmap sourceBitmap, ImageSource baseLayer, ImageSource overlayLayer, ImageSource maskLayer, BitmapResultCallback callback) {
        this.context = context;
        this.sourceBitmap = sourceBitmap;
        this.baseLayer = baseLayer;
        this.overlayLayer = overlayLayer;
        this.maskLayer = maskLayer;
        this.callback = callback;
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));
    }

    public void runAsync() {
        new Thread(new BlendWorker()).start();
    }

    class BlendWorker implements Runnable {
        public void run() {
            try {
                // The result starts as the unfiltered source, so a missing source or base layer
                // delivers the source unchanged.
                resultBitmap = sourceBitmap;
                if(sourceBitmap != null && baseLayer != null) {
                    GpuFilterSource source = (GpuFilterSource) baseLayer;
                    resultBitmap = GpuFilterFactory.filterForType(context, sourceBitmap, source.getFilterType());
                }
                handler.post(new BlendResultPoster());
            } catch (Exception error) {
                if(callback != null) {
                    callback.onBitmapReady(sourceBitmap);
                }
            }
        }

        class BlendResultPoster implements Runnable {
            public void run() {
                if(callback != null) {
                    callback.onBitmapReady(resultBitmap);
                }
            }
        }
    }
}

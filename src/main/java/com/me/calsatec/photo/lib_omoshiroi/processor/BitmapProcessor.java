package com.me.calsatec.photo.lib_omoshiroi.processor;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.me.calsatec.photo.lib_omoshiroi.filter.core.BitmapFilter;
import com.me.calsatec.photo.lib_omoshiroi.glessential.GlRenderer;
import com.me.calsatec.photo.lib_omoshiroi.utils.GlTrace;

/**
 * Gl image process.
 * Use either process() or processSync() to apply effects.
 * When starting with process(), results are passed to a ResultCallback.
 */
public class BitmapProcessor {

    private Context context = null;
    private Bitmap bitmap;
    private ResultCallback callback = null;
    private BitmapFilter filter = null;
    private Handler handler = null;

    private BitmapProcessor(Handler handler) {
        this.handler = handler;
    }

    private BitmapProcessor() {
    }

    /**
     * Process async.
     * Results be passed to callback.
     */
    public static void process(Context context, Bitmap bitmap, BitmapFilter filter, ResultCallback callback) {
        // A null or recycled bitmap is ignored, and the callback is then never invoked.
        if (bitmap == null) {
            return;
        }
        if (bitmap.isRecycled()) {
            return;
        }
        // The Handler binds to the calling thread's Looper, so process() must run on a Looper
        // thread, and the callback is delivered on that thread.
        BitmapProcessor processor = new BitmapProcessor(new Handler());
        processor.setup(context, bitmap, filter, callback);
        processor.startAsync();
    }

    /**
     * Process synchronously.
     * Process async is still recommended.
     */
    public static Bitmap processSync(Context context, Bitmap bitmap, BitmapFilter filter) {
        // A null or recycled bitmap is handed back unchanged, without rendering.
        if (bitmap == null) {
            return bitmap;
        }
        if (bitmap.isRecycled()) {
            return bitmap;
        }
        BitmapProcessor processor = new BitmapProcessor();
        processor.setup(context, bitmap, filter, null);
        return processor.renderBitmap();
    }

    private void setup(Context context, Bitmap bitmap, BitmapFilter filter, ResultCallback callback) {
        this.context = context;
        this.bitmap = bitmap;
        this.filter = filter;
        this.callback = callback;
    }

    private void startAsync() {
        new Thread(new ProcessRunnable()).start();
    }

    /**
     * Render a bitmap in a given filter.
     * Rendering bitmap set in receiver.
     * Should call in ProcessRunnable's run() or this will block the UI thread.
     *
     * @return rendered Bitmap, or the source bitmap if rendering failed.
     */
    private Bitmap renderBitmap () {
        GlTrace.start();

        Bitmap result = null;
        GlRenderer renderer = new GlRenderer(context, bitmap, filter);

        // The offscreen buffer takes the source bitmap's width and height.
        PixelBuffer buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
        GlTrace.mark("new PixelBuffer");
        try {
            buffer.setRenderer(renderer);
            result = buffer.getBitmap();
        } catch (RuntimeException e) {
            e.printStackTrace();
            result = bitmap;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            result = bitmap;
        }
        GlTrace.mark("getBitmap");
        // Reached after both success and a caught failure, so the buffer is released in each case.
        buffer.destroy();
        return result;
    }

    class ProcessRunnable implements Runnable {

        private boolean running = true;

        @Override
        public void run() {
            try {
                final Bitmap result = renderBitmap();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a callback, the result is dropped and the source reference stays
                        // set.
                        if (callback != null) {
                            // Set null and allow GC to release mem in memory.
                            bitmap = null;
                            callback.onResult(result);
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
    }

}

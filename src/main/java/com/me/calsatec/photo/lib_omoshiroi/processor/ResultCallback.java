package com.me.calsatec.photo.lib_omoshiroi.processor;

import android.graphics.Bitmap;

/**
 * Receives the bitmap that BitmapProcessor.process rendered.
 */
public interface ResultCallback {

    /**
     * Called on the thread that started process(), with the rendered bitmap, or the source bitmap
     * when rendering failed.
     */
    void onResult(Bitmap bitmap);

}

/*
 * A stateless facade for icon rendering: both methods pass straight through to BitmapProcessor,
 * one synchronously returning the result and one asynchronously using the caller's callback.
 */
package com.me.calsatec.photo.lib_omoshiroi.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.me.calsatec.photo.lib_omoshiroi.filter.core.BitmapFilter;
import com.me.calsatec.photo.lib_omoshiroi.processor.BitmapProcessor;
import com.me.calsatec.photo.lib_omoshiroi.processor.ResultCallback;

/**
 * Renders a filter's icon: the given source bitmap drawn through the filter by BitmapProcessor.
 */
public class FilterIconHelper {

    /**
     * Renders on the calling thread; returns the source bitmap when rendering failed.
     */
    public static Bitmap loadIcon(Context context, BitmapFilter filter, Bitmap src) {
        // The result may be the very src object, so check identity before recycling either bitmap.
        return BitmapProcessor.processSync(context, src, filter);
    }

    /**
     * Renders on a new thread; the callback runs on the calling (Looper) thread.
     */
    public static void loadIconAsync(Context context, BitmapFilter filter, Bitmap src, ResultCallback callback) {
        // The src bitmap must stay unrecycled until the callback runs.
        BitmapProcessor.process(context, src, filter, callback);
    }
}

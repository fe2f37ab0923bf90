/*
 * Hands one ImageFilter to GPUImageRenderer, which draws every frame through it; the class adds no
 * behaviour of its own.
 */
package library.com.lib_filter.filter.gpu.render;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's renderer drawing an image through one filter (setImageBitmap, setRotation and
 * deleteImage are the served ones).
 */
public class FilterRenderer extends GPUImageRenderer {

    public FilterRenderer(ImageFilter filter) {
        super(filter);
    }
}

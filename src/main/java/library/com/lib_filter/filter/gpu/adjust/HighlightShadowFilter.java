/*
 * Keeps one GPUImage highlight-shadow filter as its target. Both setters act on that filter, and
 * each changes only its own value.
 */
package library.com.lib_filter.filter.gpu.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's highlights and shadows: shadows 0 to 1 lightens the darks, highlights 1 to 0
 * darkens the lights; starts at shadows 0 and highlights 1, the image unchanged.
 */
public class HighlightShadowFilter extends ImageFilter {

    /**
     * The argument order is shadows, then highlights.
     */
    public HighlightShadowFilter() {
        super(new GPUImageHighlightShadowFilter(0.0f, 1.0f));
    }

    public void setHighlights(float value) {
        ((GPUImageHighlightShadowFilter) getTarget()).setHighlights(value);
    }

    /**
     * FilterValues.toShadows sends 0 to 1, the full range.
     */
    public void setShadows(float value) {
        ((GPUImageHighlightShadowFilter) getTarget()).setShadows(value);
    }
}

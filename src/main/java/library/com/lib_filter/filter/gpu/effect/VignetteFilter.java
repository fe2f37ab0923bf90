/*
 * Keeps a GPUImage vignette centred at 0.5, 0.5 with black edges, and moves its start and end
 * together so the fade width never changes.
 */
package library.com.lib_filter.filter.gpu.effect;

import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's vignette: black edges that start at a distance from the centre and reach full black
 * WIDTH further out. It starts with no vignette (start 0.75, beyond the corners' distance 0.71).
 */
public class VignetteFilter extends ImageFilter {
    /** The served filter's default spread, from start 0.3 to end 0.75. */
    private static final float WIDTH = 0.45f;

    public VignetteFilter() {
        super(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.75f, 0.75f + WIDTH));
    }

    /**
     * Distance from the centre (0 to about 0.71 at the corners) where the darkening starts.
     */
    public void setVignette(float start) {
        // The cast holds because the constructor always passes a vignette filter.
        GPUImageVignetteFilter vignette = (GPUImageVignetteFilter) getTarget();
        vignette.setVignetteStart(start);
        // End follows start: FilterValues.toVignette(50) gives a start of 0.375 and so an end of
        // 0.825.
        vignette.setVignetteEnd(start + WIDTH);
    }
}

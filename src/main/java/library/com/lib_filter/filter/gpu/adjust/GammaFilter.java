/*
 * Keeps a GPUImage gamma filter as its target and sets it through getTarget.
 */
package library.com.lib_filter.filter.gpu.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's gamma, 0 to 3; starts at 1, the image unchanged.
 */
public class GammaFilter extends ImageFilter {

    public GammaFilter() {
        super(new GPUImageGammaFilter(1.0f));
    }

    /**
     * FilterValues.toGamma sends 1 to 2, never below the neutral 1.
     */
    public void setGamma(float value) {
        ((GPUImageGammaFilter) getTarget()).setGamma(value);
    }
}

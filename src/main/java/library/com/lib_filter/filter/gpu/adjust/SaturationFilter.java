/*
 * Keeps a GPUImage saturation filter as its target and sets it through getTarget.
 */
package library.com.lib_filter.filter.gpu.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's saturation, 0 (grey) to 2; starts at 1, the image unchanged.
 */
public class SaturationFilter extends ImageFilter {

    public SaturationFilter() {
        super(new GPUImageSaturationFilter(1.0f));
    }

    /**
     * FilterValues.toSaturation sends exactly this 0 to 2 range.
     */
    public void setSaturation(float value) {
        ((GPUImageSaturationFilter) getTarget()).setSaturation(value);
    }
}

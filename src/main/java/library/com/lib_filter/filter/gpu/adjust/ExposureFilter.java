/*
 * Keeps a GPUImage exposure filter as its target and sets it through getTarget.
 */
package library.com.lib_filter.filter.gpu.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's exposure in stops, -10 to 10; starts at 0, the image unchanged.
 */
public class ExposureFilter extends ImageFilter {

    public ExposureFilter() {
        super(new GPUImageExposureFilter(0.0f));
    }

    /**
     * FilterValues.toExposure sends 0 to 2, so it only brightens.
     */
    public void setExposure(float value) {
        ((GPUImageExposureFilter) getTarget()).setExposure(value);
    }
}

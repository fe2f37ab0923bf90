/*
 * Keeps a GPUImage brightness filter as its target, which the setter reaches through getTarget.
 */
package library.com.lib_filter.filter.gpu.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's brightness, -1 to 1; starts at 0, the image unchanged.
 */
public class BrightnessFilter extends ImageFilter {

    public BrightnessFilter() {
        super(new GPUImageBrightnessFilter(0.0f));
    }

    /**
     * FilterValues.toBrightness sends -0.5 to 0.5, half of this range.
     */
    public void setBrightness(float value) {
        ((GPUImageBrightnessFilter) getTarget()).setBrightness(value);
    }
}

/*
 * Keeps a GPUImage hue filter as its target and sets it through getTarget.
 */
package library.com.lib_filter.filter.gpu.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's hue rotation in degrees; starts at 0, the image unchanged.
 */
public class HueFilter extends ImageFilter {

    public HueFilter() {
        super(new GPUImageHueFilter(0.0f));
    }

    /**
     * FilterValues.toHue sends 0 to 360, and 360 turns back to where 0 starts.
     */
    public void setHue(float value) {
        ((GPUImageHueFilter) getTarget()).setHue(value);
    }
}

/*
 * Keeps one GPUImage RGB filter as its target. Each setter scales one channel and leaves the other
 * two as they were set.
 */
package library.com.lib_filter.filter.gpu.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's per-channel gain; starts at 1 for each channel, the image unchanged.
 */
public class RgbFilter extends ImageFilter {

    public RgbFilter() {
        super(new GPUImageRGBFilter(1.0f, 1.0f, 1.0f));
    }

    /**
     * FilterValues.toRed sends 0 to 2, while toGreen and toBlue send the reverse, 2 to 0.
     */
    public void setRed(float value) {
        ((GPUImageRGBFilter) getTarget()).setRed(value);
    }

    public void setGreen(float value) {
        ((GPUImageRGBFilter) getTarget()).setGreen(value);
    }

    public void setBlue(float value) {
        ((GPUImageRGBFilter) getTarget()).setBlue(value);
    }
}

/*
 * Keeps a GPUImage sharpen filter as its target and sets it through getTarget.
 */
package library.com.lib_filter.filter.gpu.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's sharpen, -4 (blur) to 4; starts at 0, the image unchanged.
 */
public class SharpenFilter extends ImageFilter {

    public SharpenFilter() {
        super(new GPUImageSharpenFilter(0.0f));
    }

    /**
     * FilterValues.toSharpness sends -2 to 2, half this range each way.
     */
    public void setSharpness(float value) {
        ((GPUImageSharpenFilter) getTarget()).setSharpness(value);
    }
}

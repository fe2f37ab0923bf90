/*
 * Keeps a GPUImage contrast filter as its target and sets it through getTarget.
 */
package library.com.lib_filter.filter.gpu.adjust;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's contrast, 0 to 4; starts at 1, the image unchanged.
 */
public class ContrastFilter extends ImageFilter {

    public ContrastFilter() {
        super(new GPUImageContrastFilter(1.0f));
    }

    /**
     * FilterValues.toContrast sends 0.5 to 2, a part of this range.
     */
    public void setContrast(float value) {
        ((GPUImageContrastFilter) getTarget()).setContrast(value);
    }
}

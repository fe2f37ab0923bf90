/*
 * Gives the filter classes one root. A plain instance uses ImageFilter's default target, while
 * subclasses pass their own GPUImage filter.
 */
package library.com.lib_filter.filter.gpu.base;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * The base of the library's bitmap filters. A plain BaseFilter draws the image unchanged, which is
 * why FilterFactory falls back to it.
 */
public class BaseFilter extends ImageFilter {

    public BaseFilter() {
        super();
    }

    protected BaseFilter(GPUImageFilter target) {
        super(target);
    }
}

/*
 * Chains ImageFilters through one GPUImage filter group and keeps the list it was given.
 */
package library.com.lib_filter.filter.gpu.filters;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * Draws its filters one after another, each on the previous one's output, through GPUImage's
 * filter group.
 */
public class FilterGroup extends ImageFilter {
    private final List<ImageFilter> filters;

    public FilterGroup(List<ImageFilter> filters) {
        // The group gets its own copy, so adding to the list later does not change what is drawn.
        super(new GPUImageFilterGroup(new ArrayList<GPUImageFilter>(filters)));
        this.filters = filters;
    }

    public List<ImageFilter> getFilters() {
        return filters;
    }
}

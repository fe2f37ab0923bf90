/*
 * Builds a two-stage GPUImage group from a multiply blend and a screen blend, and keeps both
 * stages so each can get its own bitmap later.
 */
package library.com.lib_filter.filter.gpu.base;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMultiplyBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageScreenBlendFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;

/**
 * Blends two bitmaps, each stretched to the image: the image is multiplied by the first (which
 * darkens) and the second is screened over the result (which lightens). A white first bitmap and
 * a black second one leave the image unchanged.
 */
public class DualFilter extends BaseFilter {
    /**
     * Kept beside the group so the setters can reach the stages inside it.
     */
    private final GPUImageTwoInputFilter multiply;
    private final GPUImageTwoInputFilter screen;

    public DualFilter() {
        this(new GPUImageMultiplyBlendFilter(), new GPUImageScreenBlendFilter());
    }

    private DualFilter(GPUImageTwoInputFilter multiply, GPUImageTwoInputFilter screen) {
        super(new GPUImageFilterGroup(group(multiply, screen)));
        this.multiply = multiply;
        this.screen = screen;
    }

    /**
     * Order matters: the group draws first, then second on its output. For a pixel of 0.6, a first
     * bitmap of 0.5 and a second of 0.2, multiply gives 0.3 and screen gives 1 - 0.7 × 0.8 = 0.44.
     */
    private static List<GPUImageFilter> group(GPUImageFilter first, GPUImageFilter second) {
        List<GPUImageFilter> filters = new ArrayList<>();
        filters.add(first);
        filters.add(second);
        return filters;
    }

    public void setFirstBitmap(Bitmap bitmap) {
        multiply.setBitmap(bitmap);
    }

    public void setSecondBitmap(Bitmap bitmap) {
        screen.setBitmap(bitmap);
    }
}

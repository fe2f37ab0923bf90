/*
 * Adds two things to GPUImage's view. First, a setFilter that can keep an installed filter of the
 * same class, so its tuned values survive a reselect. Second, a remembered bitmap that
 * getCurrentBitmap hands out for offscreen filtering. setImage writes currentBitmap and release
 * clears it.
 */
package library.com.lib_filter.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import library.com.lib_filter.filter.gpu.filters.ImageFilter;

/**
 * GPUImage's view showing one bitmap through one ImageFilter. It keeps the bitmap it shows, so
 * callers can filter that same bitmap offscreen.
 */
public class GPUImageView extends jp.co.cyberagent.android.gpuimage.GPUImageView {
    private Bitmap currentBitmap;

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Installs the filter and redraws. With replace false, an installed filter of the same class
     * is kept with its values; with true the new filter always takes its place.
     */
    public void setFilter(ImageFilter filter, boolean replace) {
        // Classes must match exactly, so a subclass replaces its parent. For example, a
        // ContrastFilter set to 1.5 survives setFilter(new ContrastFilter(), false) and keeps 1.5.
        if (!replace && getFilter() != null && getFilter().getClass() == filter.getClass()) {
            return;
        }
        super.setFilter(filter);
    }

    /**
     * Null until a filter is set; only ImageFilters are set on this view.
     */
    @Override
    public ImageFilter getFilter() {
        return (ImageFilter) super.getFilter();
    }

    /**
     * Shows the bitmap. With replace, the texture of the image shown before is deleted first, so
     * the new bitmap is uploaded into a fresh texture of its own size (GPUImage otherwise reuses
     * the old texture, whose size may differ).
     */
    public void setImage(Bitmap bitmap, boolean replace) {
        if (replace) {
            // Deleting comes before the upload, so the new bitmap never lands in the old texture.
            getGPUImage().deleteImage();
        }
        currentBitmap = bitmap;
        super.setImage(bitmap);
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /**
     * Deletes the image's texture and drops the bitmap reference; the bitmap itself belongs to the
     * caller and is not recycled.
     */
    public void release() {
        // The filter stays installed, so a later setImage draws through it again.
        getGPUImage().deleteImage();
        currentBitmap = null;
    }
}

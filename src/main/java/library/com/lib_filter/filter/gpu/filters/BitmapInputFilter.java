/*
 * Gives overlay filters one GPUImage two-input filter as their target, with setters for its second
 * bitmap and that bitmap's orientation.
 */
package library.com.lib_filter.filter.gpu.filters;

import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import library.com.lib_filter.filter.gpu.base.BaseFilter;

/**
 * A two-input filter: GPUImage's two-input filter with the given fragment shader, which reads its
 * bitmap as inputImageTexture2 at textureCoordinate2.
 */
public class BitmapInputFilter extends BaseFilter {

    public BitmapInputFilter(String fragmentShader) {
        super(new GPUImageTwoInputFilter(fragmentShader));
    }

    /**
     * The cast holds because the only constructor passes a GPUImageTwoInputFilter.
     */
    private GPUImageTwoInputFilter input() {
        return (GPUImageTwoInputFilter) getTarget();
    }

    public void setBitmap(Bitmap bitmap) {
        input().setBitmap(bitmap);
    }

    public Bitmap getBitmap() {
        return input().getBitmap();
    }

    /**
     * Turns or flips the bitmap's texture coordinates.
     */
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        // Only the second texture's coordinates change; the image itself is read as before.
        input().setRotation(rotation, flipHorizontal, flipVertical);
    }
}

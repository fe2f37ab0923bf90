/*
 * Passes the width and height straight to GPUImage's PixelBuffer and adds nothing else.
 */
package library.com.lib_filter.filter.gpu.util;

/**
 * GPUImage's offscreen EGL buffer of the given size: setRenderer draws into it and getBitmap reads
 * the pixels back. Building one needs EGL; where there is none it fails.
 */
public class PixelBuffer extends jp.co.cyberagent.android.gpuimage.PixelBuffer {

    public PixelBuffer(int width, int height) {
        super(width, height);
    }
}

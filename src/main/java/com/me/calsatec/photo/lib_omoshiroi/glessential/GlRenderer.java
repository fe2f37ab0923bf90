/*
 * Turns one BitmapFilter choice into a ready GPUImage renderer: the constructor builds the
 * matching GPUImage filter through createFilter, fixes the output orientation and queues the
 * bitmap, so a caller only attaches the renderer to a pixel buffer and reads one frame back. The
 * filter is chosen once, at construction. Several effects map onto the same GPUImage filter class,
 * and each call makes a fresh instance.
 */
package com.me.calsatec.photo.lib_omoshiroi.glessential;

import android.content.Context;
import android.graphics.Bitmap;

import com.me.calsatec.photo.lib_omoshiroi.filter.core.BitmapFilter;

import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGlassSphereFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHalftoneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSobelEdgeDetectionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSphereRefractionFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

/**
 * Draws one bitmap through one effect; hand it to a PixelBuffer to render offscreen.
 * Built on GPUImage's renderer: the bitmap is uploaded on the first drawn frame, and drawn flipped
 * vertically, because the pixel buffer reads its rows bottom up.
 * Effects GPUImage has a filter for are drawn by that filter; for the rest this renderer is a
 * plain stand-in that draws the image unchanged (see createFilter's default branch).
 */
public class GlRenderer extends GPUImageRenderer {

    public GlRenderer(Context context, Bitmap bitmap, BitmapFilter filter) {
        // The filter has to exist before the body runs, since super() must come first, which is
        // why a static method builds it.
        super(createFilter(filter));
        // Only the vertical flag is set: rows come out the right way up, while left and right stay
        // as in the source.
        setRotation(Rotation.NORMAL, false, true);
        // The false flag tells GPUImage not to recycle the bitmap after upload, so the caller's
        // bitmap stays usable and stays the caller's to free.
        setImageBitmap(bitmap, false);
    }

    /**
     * The GPUImage filter that renders the effect.
     */
    private static GPUImageFilter createFilter(BitmapFilter filter) {
        // Switching on a null filter throws NullPointerException before any branch runs.
        switch (filter) {
            case INVERT_COLOR:
                return new GPUImageColorInvertFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case CROSSHATCH_FILTER:
                return new GPUImageCrosshatchFilter();
            case PIXAR:
                return new GPUImageToonFilter();
            case PRINTING_FILTER:
                return new GPUImageEmbossFilter();
            case LICHTENSTEINESQUE_FILTER:
                return new GPUImageHalftoneFilter();
            // Both values fall through to one grayscale filter, so they render identically.
            case GRAY_SCALE:
            case BLACK_WHITE_FILTER:
                return new GPUImageGrayscaleFilter();
            // Likewise, both of these render as the same sepia tone.
            case PAST_TIME_FILTER:
            case ANTIQUE:
                return new GPUImageSepiaToneFilter();
            case VIGNETTE_FILTER:
                return new GPUImageVignetteFilter();
            // A brightness of 0.2, where 0 leaves the image unchanged, lifts every channel
            // slightly.
            case BRIGHTNESS_FILTER:
                return new GPUImageBrightnessFilter(0.2f);
            // A contrast of 1.5 against the neutral 1 spreads tones away from mid-grey by half
            // again.
            case CONTRAST_FILTER:
                return new GPUImageContrastFilter(1.5f);
            // Temperature 6500 sits 1500 above the neutral 5000, so the image warms. COOL uses
            // 4000, 1000 under neutral, and both keep tint at 0.
            case WARM:
                return new GPUImageWhiteBalanceFilter(6500.0f, 0.0f);
            case COOL:
                return new GPUImageWhiteBalanceFilter(4000.0f, 0.0f);
            // Shadows at 0.5 lift the darks halfway, while highlights at 1 leave the lights as
            // they are.
            case FILL_LIGHT_FILTER:
                return new GPUImageHighlightShadowFilter(0.5f, 1.0f);
            case SHIFT_COLOR_FILTER:
                return new GPUImageHueFilter();
            case EDGE_DETECTION_FILTER:
                return new GPUImageSobelEdgeDetectionFilter();
            case PIXELIZE_FILTER:
                return new GPUImagePixelationFilter();
            case FAST_BLUR_FILTER:
                return new GPUImageGaussianBlurFilter();
            case SPHERE_REFLECTOR:
                return new GPUImageGlassSphereFilter();
            case REFRACTION_FILTER:
                return new GPUImageSphereRefractionFilter();
            default:
                // The renderer's plain stand-in: effects GPUImage has no filter for (and NONE)
                // draw the image unchanged.
                return new GPUImageFilter();
        }
    }
}

/*
 * Renders an ImageFilter over a bitmap offscreen and returns the result as a new bitmap. Both
 * filterSafely and filterSafelyOrNull first reset the rotation of the filter and of any group
 * children. They then feed the bitmap to a FilterRenderer, draw it into a PixelBuffer, and free
 * the renderer image, the buffer and, when release is true, the filter. The two differ only in
 * falling back to the source or to null. filterBitmap calls filterSafely with release set, then
 * recycles bitmaps held by the filter's inputs.
 */
package library.com.lib_filter.filter.gpu;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

import library.com.lib_filter.filter.gpu.filters.BitmapInputFilter;
import library.com.lib_filter.filter.gpu.filters.FilterGroup;
import library.com.lib_filter.filter.gpu.filters.ImageFilter;
import library.com.lib_filter.filter.gpu.render.FilterRenderer;
import library.com.lib_filter.filter.gpu.util.PixelBuffer;
import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class GpuFilterHelper {

    // Renders the filter into an offscreen buffer; falls back to the source bitmap on failure,
    // or to null when the failure is not an Exception or cleanup itself fails.
    public static Bitmap filterSafely(Bitmap bitmap, ImageFilter filter, boolean release) {
        // Invalid input returns the bitmap as given, so a null filter yields the original bitmap
        // and a null bitmap yields null.
        if(filter != null && bitmap != null && !bitmap.isRecycled()) {
            try {
                // Resets rotation and flip on the filter and on each child of a group, using the
                // same values later passed to the renderer.
                resetFilterMode(filter);
                if(filter instanceof FilterGroup) {
                    List<ImageFilter> children = ((FilterGroup)filter).getFilters();

                    for(int i = 0; i < children.size(); ++i) {
                        resetFilterMode(children.get(i));
                    }
                }

                FilterRenderer renderer = new FilterRenderer(filter);
                PixelBuffer buffer;
                Bitmap output;

                try {
                    renderer.setImageBitmap(bitmap, false);
                    renderer.setRotation(Rotation.NORMAL, false, true);

                    // The offscreen buffer is sized to the source bitmap.
                    buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
                    // The output stays null until getBitmap returns, which is how the catches
                    // below tell a failed draw from a failure during later cleanup.
                    output = null;
                } catch (Exception setupError) {
                    if(release) {
                        try {
                            filter.destroy();
                        } catch (Throwable destroyError) {
                            return bitmap;
                        }
                    }

                    renderer.deleteImage();
                    return bitmap;
                } catch (Throwable setupError) {
                    if(release) {
                        try {
                            filter.destroy();
                        } catch (Throwable destroyError) {
                            return bitmap;
                        }
                    }

                    renderer.deleteImage();
                    Log.d("finalexp","aaaaaa1");
                    return null;
                }

                try {
                    buffer.setRenderer(renderer);
                    // The renderer draws into the buffer and the pixels are read back as the
                    // output.
                    output = buffer.getBitmap();
                    renderer.deleteImage();
                    buffer.destroy();

                    if (release) {
                        // With release true the filter is destroyed here, so it must not be
                        // rendered again afterwards.
                        filter.destroy();
                        Log.d("finalexp","aaaaaa3");
                    }else{
                        Log.d("finalexp","aaaaaa2");
                    }

                    return output;
                } catch (Exception ex) {
                    if(release) {
                        filter.destroy();
                    }

                    renderer.deleteImage();
                    buffer.destroy();
                    if(output != null) {
                        return output;
                    }

                    return bitmap;
                } catch (Throwable ex) {
                    if(release) {
                        filter.destroy();
                    }

                    renderer.deleteImage();
                    buffer.destroy();
                    if(output == null) {
                        return bitmap;
                    }

                    return output;
                }
            } catch (Throwable ex) {
                Log.d("finalexp","aaaaaa");
                return null;
            }
        } else {
            return bitmap;
        }
    }

    /**
     * Runs the same steps as filterSafely, but every fallback, including invalid input and a
     * failed draw, returns null instead of the source. As a result, a non-null result always came
     * from buffer.getBitmap.
     */
    public static Bitmap filterSafelyOrNull(Bitmap bitmap, ImageFilter filter, boolean release) {
        if(filter != null && bitmap != null && !bitmap.isRecycled()) {
            try {
                resetFilterMode(filter);
                if(filter instanceof FilterGroup) {
                    List<ImageFilter> children = ((FilterGroup)filter).getFilters();

                    for(int i = 0; i < children.size(); ++i) {
                        resetFilterMode(children.get(i));
                    }
                }

                FilterRenderer renderer = new FilterRenderer(filter);
                PixelBuffer buffer;
                Bitmap output;

                try {
                    renderer.setImageBitmap(bitmap, false);
                    renderer.setRotation(Rotation.NORMAL, false, true);

                    buffer = new PixelBuffer(bitmap.getWidth(), bitmap.getHeight());
                    output = null;
                } catch (Exception setupError) {
                    if(release) {
                        try {
                            filter.destroy();
                        } catch (Throwable destroyError) {
                            return null;
                        }
                    }

                    renderer.deleteImage();
                    return null;
                } catch (Throwable setupError) {
                    if(release) {
                        try {
                            filter.destroy();
                        } catch (Throwable destroyError) {
                            return null;
                        }
                    }

                    renderer.deleteImage();
                    Log.d("finalexp","aaaaaa1");
                    return null;
                }

                try {
                    buffer.setRenderer(renderer);
                    output = buffer.getBitmap();
                    renderer.deleteImage();
                    buffer.destroy();
                    if(release) {
                        filter.destroy();
                        Log.d("finalexp","aaaaaa3");
                    }else{
                        Log.d("finalexp","aaaaaa2");
                    }

                    return output;
                } catch (Exception ex) {
                    if(release) {
                        filter.destroy();
                    }

                    renderer.deleteImage();
                    buffer.destroy();
                    if(output != null) {
                        return output;
                    }

                    return null;
                } catch (Throwable ex) {
                    if(release) {
                        filter.destroy();
                    }

                    renderer.deleteImage();
                    buffer.destroy();
                    if(output == null) {
                        return null;
                    }

                    return output;
                }
            } catch (Throwable ex) {
                Log.d("finalexp","aaaaaa");
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Unlike filterSafely, bad input gives null here, while a failed render falls back to the
     * source.
     */
    public static Bitmap filterBitmap(Bitmap src, ImageFilter filter) {
        // The && keeps isRecycled from being called on a null source.
        Log.d("FILTERRING","filter="+filter +"_src="+src+"_recycled="+(src != null && src.isRecycled()));
        if(filter == null)
            return null;
        if(src == null || src.isRecycled())
            return null;
        Bitmap output = filterSafely(src, filter, true);
        // Input bitmaps are recycled only after filterSafely has drawn with them; filterSafely has
        // already destroyed the filter if it got that far, because release is true.
        recycleFilterBitmaps(filter);

        // A null from filterSafely, for example after an Error during setup, becomes the
        // unmodified source, so callers get null only for bad input.
        return output != null ? output : src;
    }

    /**
     * Recycles bitmaps held by BitmapInputFilter children of a group, or by the filter itself. In
     * a group, an input filter whose bitmap is null or recycled is passed over, and later children
     * still have theirs recycled.
     */
    public static void recycleFilterBitmaps(ImageFilter filter) {
        if(filter instanceof FilterGroup) {
            List<ImageFilter> children = ((FilterGroup)filter).getFilters();
            Iterator<ImageFilter> iterator = children.iterator();

            while(iterator.hasNext()) {
                ImageFilter subFilter = iterator.next();
                if(subFilter instanceof BitmapInputFilter) {
                    Bitmap inputBitmap = ((BitmapInputFilter)subFilter).getBitmap();
                    if(inputBitmap != null && !inputBitmap.isRecycled()) {
                        inputBitmap.recycle();
                    }
                }
            }
        } else if(filter instanceof BitmapInputFilter) {
            Bitmap inputBitmap = ((BitmapInputFilter)filter).getBitmap();
            if(inputBitmap != null && !inputBitmap.isRecycled()) {
                inputBitmap.recycle();
            }

        }
    }

    /**
     * Only a BitmapInputFilter is changed, and it gets the same rotation and flip flags that
     * filterSafely gives the renderer; other filters are left as they are.
     */
    public static void resetFilterMode(ImageFilter filter) {
        if(filter instanceof BitmapInputFilter) {
            ((BitmapInputFilter)filter).setRotation(Rotation.NORMAL, false, true);
        }

    }

}

/*
 * Static helpers around BitmapFactory: loadBitmap measures the file first and then decodes it
 * sampled down, while the other two decode a resource or an asset stream in one pass.
 */
package library.com.lib_filter.filter.gpu.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Decodes bitmaps from files, resources and assets; each returns null when nothing could be
 * decoded.
 */
public class BitmapLoader {

    /**
     * Decodes the file sampled down by powers of two until neither side exceeds maxSize, e.g. a
     * 4000x3000 photo with maxSize 1080 is decoded at a quarter, 1000x750.
     */
    public static Bitmap loadBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size into outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // A maxSize of 0 or less skips the loop, so the file is decoded at full size; sampleSize
        // only doubles, so the decoder always gets a whole power of two.
        while (maxSize > 0 && Math.max(options.outWidth, options.outHeight) / sampleSize > maxSize) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap fromResource(Resources resources, int resId) {
        return BitmapFactory.decodeResource(resources, resId);
    }

    /**
     * Like BitmapFactory.decodeResource, a failure to open the asset (including missing
     * resources) gives null.
     */
    public static Bitmap fromAsset(Resources resources, String assetName) {
        try {
            // The inner finally closes the stream even when decoding throws, and the outer catch
            // turns any failure of open, decode or close into null.
            InputStream in = resources.getAssets().open(assetName);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Two separate image helpers: tint recolours what an ImageView draws through a colour filter, and
 * getOrientation reads a file's EXIF orientation tag and turns it into the clockwise degrees a
 * caller can pass to a rotation.
 */
package me.calsatec.photo.photoeditor.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.media.ExifInterface;
import android.widget.ImageView;

import java.io.IOException;

public class ImageUtils {

    /**
     * Paints the image in the given colour, keeping only its shape (alpha).
     */
    public static void tint(ImageView imageView, int color) {
        // SRC_IN keeps each pixel's alpha and replaces its colour, so transparent areas stay
        // transparent.
        imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Rotation in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks for; 0 when
     * the file has no EXIF orientation or cannot be read.
     */
    public static int getOrientation(Context context, String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            // Mirrored orientations such as flips and transposes also fall to 0, so their
            // mirroring is not reported.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }
}

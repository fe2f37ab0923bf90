/*
 * Turns and mirrors whole bitmaps by handing Bitmap.createBitmap a Matrix over the full source
 * rectangle. The view helpers read the shown bitmap through getBitmap, transform it and set the
 * copy back, so each call builds on what the view currently shows: two rotations by 90 give 180.
 */
package me.calsatec.photo.photoeditor.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Quarter turns and flips. The Bitmap overloads return a new bitmap and leave the source as it
 * is; the ImageView overloads transform the view's bitmap and show the result in the view.
 */
public class ImageTransforms {

    /**
     * Rotates clockwise by degrees (negative turns left). The matrix gets the rotation added.
     * A 40x20 bitmap turned by 90 becomes 20x40, its top-left pixel at the top-right.
     */
    public static Bitmap rotate(Bitmap source, Matrix matrix, float degrees) {
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Mirrors left to right.
     */
    public static Bitmap flipHorizontal(Bitmap source, Matrix matrix) {
        // Scaling x by -1 maps the picture to negative x; createBitmap places the transformed
        // bounds back at 0,0, so the result keeps the source's width and height.
        matrix.postScale(-1f, 1f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    /**
     * Mirrors top to bottom.
     */
    public static Bitmap flipVertical(Bitmap source, Matrix matrix) {
        matrix.postScale(1f, -1f);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, false);
    }

    public static void rotate(ImageView imageView, float degrees) {
        Bitmap bitmap = getBitmap(imageView);
        if (bitmap != null) {
            // A new Matrix for each call, because the Bitmap overload adds its turn to whatever
            // the matrix already holds.
            imageView.setImageBitmap(rotate(bitmap, new Matrix(), degrees));
        }
    }

    public static void flipHorizontal(ImageView imageView) {
        Bitmap bitmap = getBitmap(imageView);
        if (bitmap != null) {
            imageView.setImageBitmap(flipHorizontal(bitmap, new Matrix()));
        }
    }

    public static void flipVertical(ImageView imageView) {
        Bitmap bitmap = getBitmap(imageView);
        if (bitmap != null) {
            imageView.setImageBitmap(flipVertical(bitmap, new Matrix()));
        }
    }

    /**
     * The bitmap the view shows, or null when it shows no bitmap.
     */
    public static Bitmap getBitmap(ImageView imageView) {
        Drawable drawable = imageView.getDrawable();
        // Any other drawable, or none, gives null, and the three view helpers then leave the view
        // unchanged.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        return null;
    }
}

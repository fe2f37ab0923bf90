package me.calsatec.photo.photoeditor.util;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Region;

/**
 * Clip helpers that return false instead of throwing when the canvas raises
 * UnsupportedOperationException. Any other exception still propagates. Callers can use false to
 * skip drawing that depends on the clip.
 */
public class CanvasClipUtils {
    private static String TAG = "CanvasClipUtils";

    /**
     * Wrapper for {@link Canvas#clipPath(Path, Region.Op)} that returns false
     * when the canvas does not support clipping.
     */
    public static boolean clipPathSafely(Canvas canvas, Path path, Region.Op regionOp) {
        boolean clipped;
        try {
            canvas.clipPath(path, regionOp);
            clipped = true;
        } catch (UnsupportedOperationException e) {
            Logger.error(TAG, "clipPath() not supported");
            clipped = false;
        }
        return clipped;
    }

    /**
     * Wrapper for {@link Canvas#clipPath(Path)} that returns false
     * when the canvas does not support clipping.
     */
    public static boolean clipPathSafely(Canvas canvas, Path path) {
        boolean clipped;
        try {
            canvas.clipPath(path);
            clipped = true;
        } catch (UnsupportedOperationException e) {
            Logger.error(TAG, "clipPath() not supported");
            clipped = false;
        }
        return clipped;
    }

    /**
     * Wrapper for {@link Canvas#clipRect(float, float, float, float, Region.Op)} that returns false
     * when the canvas does not support clipping.
     */
    public static boolean clipRectSafely(Canvas canvas, int left, int top, int right, int bottom) {
        boolean clipped;
        try {
            // REPLACE discards any earlier clip, so this rect applies no matter what was clipped
            // before.
            canvas.clipRect(left, top, right, bottom, Region.Op.REPLACE);
            clipped = true;
        } catch (UnsupportedOperationException e) {
            Logger.error(TAG, "clipPath() not supported");
            clipped = false;
        }
        return clipped;
    }

    /**
     * Wrapper for {@link Canvas#clipRect(float, float, float, float, Region.Op)} that returns false
     * when the canvas does not support clipping.
     */
    public static boolean clipRectSafely(Canvas canvas,Rect rect) {
        boolean clipped;
        try {
            // Same as the int version; the rect's edges are used exactly as given.
            canvas.clipRect(rect.left, rect.top,rect.right, rect.bottom, Region.Op.REPLACE);
            clipped = true;
        } catch (UnsupportedOperationException e) {
            Logger.error(TAG, "clipPath() not supported");
            clipped = false;
        }
        return clipped;
    }


}

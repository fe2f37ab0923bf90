// Stand-in for the SimpleCropView library (com.isseiaoki.simplecropview), which no registry
// serves; written from this project's callers.
package com.isseiaoki.simplecropview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * An image view with a crop frame. The frame is kept in the bitmap's pixels, so it is known
 * before the view is laid out. A mode gives the largest centred frame of its ratio inside the
 * image (FREE: the whole image); a drag inside the frame moves it, and in FREE mode a drag at a
 * corner resizes it. The frame always stays inside the image.
 */
public class CropImageView extends AppCompatImageView {

    public enum CropMode {
        FIT_IMAGE(0, 0), RATIO_4_3(4, 3), RATIO_3_4(3, 4), SQUARE(1, 1), RATIO_16_9(16, 9),
        RATIO_9_16(9, 16), FREE(0, 0), CUSTOM(0, 0);

        private final int ratioX;
        private final int ratioY;

        CropMode(int ratioX, int ratioY) {
            this.ratioX = ratioX;
            this.ratioY = ratioY;
        }
    }

    private static final int NONE = 0, MOVE = 1, LEFT_TOP = 2, RIGHT_TOP = 3, LEFT_BOTTOM = 4, RIGHT_BOTTOM = 5;

    private Bitmap bitmap;
    private CropMode mode = CropMode.FREE;
    private float customRatioX = 1, customRatioY = 1;
    /** The frame, in the bitmap's pixels. */
    private final RectF frame = new RectF();

    private int dragMode = NONE;
    private float lastX, lastY;

    private final Paint overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        overlayPaint.setColor(0xAA1C1C1C);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetFrame();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void setCropMode(CropMode mode) {
        this.mode = mode;
        resetFrame();
    }

    /** A frame of ratio ratioX : ratioY (CUSTOM mode). */
    public void setCustomRatio(int ratioX, int ratioY) {
        customRatioX = ratioX;
        customRatioY = ratioY;
        mode = CropMode.CUSTOM;
        resetFrame();
    }

    /** The library's debug overlay; callers only turn it off, and this stand-in draws none. */
    public void setDebug(boolean debug) {
    }

    /** The frame in the bitmap's pixels. */
    public RectF getActualCropRect() {
        return new RectF(Math.round(frame.left), Math.round(frame.top), Math.round(frame.right), Math.round(frame.bottom));
    }

    /** The part of the bitmap inside the frame, or null without a bitmap. */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null) return null;
        RectF r = getActualCropRect();
        int left = (int) Math.max(0, r.left);
        int top = (int) Math.max(0, r.top);
        int width = Math.max(1, (int) Math.min(bitmap.getWidth(), r.right) - left);
        int height = Math.max(1, (int) Math.min(bitmap.getHeight(), r.bottom) - top);
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    private float ratioX() {
        if (mode == CropMode.CUSTOM) return customRatioX;
        if (mode == CropMode.FIT_IMAGE || mode == CropMode.FREE) return bitmap.getWidth();
        return mode.ratioX;
    }

    private float ratioY() {
        if (mode == CropMode.CUSTOM) return customRatioY;
        if (mode == CropMode.FIT_IMAGE || mode == CropMode.FREE) return bitmap.getHeight();
        return mode.ratioY;
    }

    /** Sets the frame to the largest centred frame of the mode's ratio inside the image. */
    private void resetFrame() {
        if (bitmap == null) {
            frame.setEmpty();
        } else {
            float w = bitmap.getWidth();
            float h = bitmap.getHeight();
            float ratio = ratioX() / ratioY();
            float frameW = w;
            float frameH = w / ratio;
            if (frameH > h) {
                frameH = h;
                frameW = h * ratio;
            }
            float left = (w - frameW) / 2f;
            float top = (h - frameH) / 2f;
            frame.set(left, top, left + frameW, top + frameH);
        }
        invalidate();
    }

    /** Maps the bitmap's pixels to this view's coordinates, or null without an image. */
    private Matrix bitmapToView() {
        Drawable d = getDrawable();
        if (bitmap == null || d == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) return null;
        Matrix m = new Matrix();
        // BitmapDrawable's intrinsic size is density-scaled, so pixels are scaled to it first.
        m.setScale(1f * d.getIntrinsicWidth() / bitmap.getWidth(), 1f * d.getIntrinsicHeight() / bitmap.getHeight());
        m.postConcat(getImageMatrix());
        m.postTranslate(getPaddingLeft(), getPaddingTop());
        return m;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix m = bitmapToView();
        if (m == null || frame.isEmpty()) return;
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF viewFrame = new RectF();
        m.mapRect(image);
        m.mapRect(viewFrame, frame);

        // This stub draws only the dimmed overlay and the frame outline, unlike SimpleCropView,
        // which by default also draws guide lines and corner handles.
        Path overlay = new Path();
        overlay.addRect(image, Path.Direction.CW);
        overlay.addRect(viewFrame, Path.Direction.CCW);
        canvas.drawPath(overlay, overlayPaint);
        canvas.drawRect(viewFrame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Matrix m = bitmapToView();
        Matrix inverse = new Matrix();
        if (m == null || !m.invert(inverse)) return super.onTouchEvent(event);
        float[] p = {event.getX(), event.getY()};
        inverse.mapPoints(p);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragMode = hitTest(p[0], p[1], inverse);
                lastX = p[0];
                lastY = p[1];
                if (dragMode == NONE) return false;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == MOVE) {
                    moveFrame(p[0] - lastX, p[1] - lastY);
                } else if (dragMode != NONE) {
                    moveCorner(p[0], p[1]);
                }
                lastX = p[0];
                lastY = p[1];
                invalidate();
                return dragMode != NONE;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                boolean handled = dragMode != NONE;
                dragMode = NONE;
                invalidate();
                return handled;
            default:
                return dragMode != NONE;
        }
    }

    /** Which part of the frame a touch at (x, y) (bitmap pixels) grabs. */
    private int hitTest(float x, float y, Matrix viewToBitmap) {
        // In this stub the corners can be grabbed only in FREE mode, so the ratio modes only move
        // the frame; SimpleCropView also lets the corner handles resize the frame in the ratio
        // modes, keeping the ratio.
        if (mode == CropMode.FREE) {
            // Corner handles: 24dp in view terms, converted to bitmap pixels.
            float touch = viewToBitmap.mapRadius(24 * getResources().getDisplayMetrics().density);
            if (near(x, y, frame.left, frame.top, touch)) return LEFT_TOP;
            if (near(x, y, frame.right, frame.top, touch)) return RIGHT_TOP;
            if (near(x, y, frame.left, frame.bottom, touch)) return LEFT_BOTTOM;
            if (near(x, y, frame.right, frame.bottom, touch)) return RIGHT_BOTTOM;
        }
        return frame.contains(x, y) ? MOVE : NONE;
    }

    private static boolean near(float x, float y, float cx, float cy, float radius) {
        return Math.abs(x - cx) <= radius && Math.abs(y - cy) <= radius;
    }

    /** Moves the frame by (dx, dy) bitmap pixels, keeping it inside the image. */
    private void moveFrame(float dx, float dy) {
        dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
        dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
        frame.offset(dx, dy);
    }

    /** Drags the grabbed corner to (x, y), inside the image, keeping a minimum size. */
    private void moveCorner(float x, float y) {
        float min = Math.min(Math.min(bitmap.getWidth(), bitmap.getHeight()), Math.max(1, minSide()));
        x = Math.max(0, Math.min(x, bitmap.getWidth()));
        y = Math.max(0, Math.min(y, bitmap.getHeight()));
        if (dragMode == LEFT_TOP || dragMode == LEFT_BOTTOM) frame.left = Math.min(x, frame.right - min);
        else frame.right = Math.max(x, frame.left + min);
        if (dragMode == LEFT_TOP || dragMode == RIGHT_TOP) frame.top = Math.min(y, frame.bottom - min);
        else frame.bottom = Math.max(y, frame.top + min);
    }

    /** The smallest frame side: 50dp in view terms, in bitmap pixels. */
    private float minSide() {
        Matrix m = bitmapToView();
        Matrix inverse = new Matrix();
        if (m == null || !m.invert(inverse)) return 1;
        return inverse.mapRadius(50 * getResources().getDisplayMetrics().density);
    }
}

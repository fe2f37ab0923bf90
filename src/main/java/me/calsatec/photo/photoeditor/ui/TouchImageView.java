/*
 * Shows an image through a Matrix the view owns. reset() rebuilds the centred fit whenever the
 * drawable or the size changes, the scale listener multiplies the matrix about the pinch focus,
 * and onTouchEvent translates it while one pointer drags. Both gesture paths finish in
 * keepInBounds, which maps the image rectangle through the matrix and adds a corrective shift
 * before showing it. zoom is measured against the fit and must change only together with a
 * matching matrix scale, since the clamp in onScale relies on it.
 */
package me.calsatec.photo.photoeditor.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image in the centre, zooms with a pinch (up to MAX_ZOOM times the fit)
 * and pans a zoomed image with a drag, never showing empty space past an edge that overflows.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_ZOOM = 4f;

    private Matrix imageMatrix;
    private ScaleGestureDetector scaleDetector;
    private float zoom = 1f;
    private float lastX;
    private float lastY;
    /**
     * The pointer whose movement pans the image; INVALID_POINTER_ID outside a gesture, so a stray
     * MOVE finds no index.
     */
    private int activePointerId = MotionEvent.INVALID_POINTER_ID;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageMatrix = new Matrix();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The requested factor is clamped so zoom stays within 1 to MAX_ZOOM, then
                // recomputed as the step actually allowed: at zoom 3.5 a pinch factor of 2 gives
                // newZoom 4 and factor 4/3.5 ≈ 1.14, keeping the matrix scale equal to zoom times
                // the fit.
                float newZoom = Math.max(1f, Math.min(MAX_ZOOM, zoom * factor));
                factor = newZoom / zoom;
                zoom = newZoom;
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInBounds();
                return true;
            }
        });
        setScaleType(ScaleType.MATRIX);
        reset();
    }

    /**
     * Back to the unzoomed fit: the whole image, scaled to fit the view and centred.
     */
    public void reset() {
        // Called from ImageView's constructor (through setImageDrawable) before the fields exist.
        if (imageMatrix == null) return;
        zoom = 1f;
        imageMatrix.reset();
        Drawable drawable = getDrawable();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, no intrinsic size or no layout yet, the matrix stays identity.
        if (drawable != null && viewWidth > 0 && viewHeight > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            int imageWidth = drawable.getIntrinsicWidth();
            int imageHeight = drawable.getIntrinsicHeight();
            // The tighter ratio makes both sides fit: a 2000x1000 image in a 1000x1000 area gets
            // min(0.5, 1) = 0.5, shows at 1000x500 and is shifted down by (1000-500)/2 = 250.
            float scale = Math.min(1f * viewWidth / imageWidth, 1f * viewHeight / imageHeight);
            imageMatrix.setScale(scale, scale);
            imageMatrix.postTranslate((viewWidth - imageWidth * scale) / 2f,
                    (viewHeight - imageHeight * scale) / 2f);
        }
        setImageMatrix(imageMatrix);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        reset();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) return false;
        // Every event goes to the scale detector first, so isInProgress is current when the move
        // case checks it.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = event.getPointerId(0);
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE: {
                int index = event.findPointerIndex(activePointerId);
                if (index < 0) break;
                float x = event.getX(index);
                float y = event.getY(index);
                // During a pinch only onScale moves the matrix, but lastX and lastY still follow
                // the finger so panning resumes without a jump once the pinch ends.
                if (!scaleDetector.isInProgress()) {
                    imageMatrix.postTranslate(x - lastX, y - lastY);
                    keepInBounds();
                }
                lastX = x;
                lastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                // The finger that lifted was leading the drag: go on with another one.
                int index = event.getActionIndex();
                if (event.getPointerId(index) == activePointerId) {
                    // The lifting pointer is still in this event, so at least two pointers exist
                    // and index 0 or 1 is always another finger.
                    int newIndex = index == 0 ? 1 : 0;
                    activePointerId = event.getPointerId(newIndex);
                    lastX = event.getX(newIndex);
                    lastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                activePointerId = MotionEvent.INVALID_POINTER_ID;
                break;
        }
        return true;
    }

    /**
     * A side of the image smaller than the view stays centred on that axis; a larger side may not
     * leave a gap between its edge and the view's edge.
     */
    private void keepInBounds() {
        Drawable drawable = getDrawable();
        if (drawable == null) return;
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        imageMatrix.mapRect(rect);
        float viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        imageMatrix.postTranslate(correction(rect.left, rect.right, viewWidth),
                correction(rect.top, rect.bottom, viewHeight));
        setImageMatrix(imageMatrix);
    }

    /**
     * Gives the shift along one axis. A 500 image in a 1000 view starting at 100 gets
     * (1000-500)/2-100 = 150 and lands at 250; a 2000 image starting at 50 gets -50, and one
     * ending at 900 gets +100.
     */
    private static float correction(float start, float end, float viewSize) {
        float size = end - start;
        if (size <= viewSize) {
            return (viewSize - size) / 2f - start;
        }
        if (start > 0) return -start;
        if (end < viewSize) return viewSize - end;
        return 0;
    }
}

/*
 * Draws a spinner whose animation drives itself: start() records the start time and shows the
 * view, each onDraw while running paints two arcs half a turn apart at an angle taken from the
 * time since start and then posts the next frame, and stop() clears the flag so the following
 * onDraw draws nothing and posts nothing.
 */
package me.calsatec.photo.photoeditor.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading spinner: while running, two opposite arcs turn once a second; stopped, it is hidden.
 */
public class RotateLoading extends View {

    private static final long TURN_MILLIS = 1000;
    private static final float ARC_SWEEP = 100f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private boolean running = false;
    private long startTime;

    public RotateLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // Three density-independent pixels converted to screen pixels; at density 2 the stroke is
        // 6 px.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
        paint.setColor(0xFF3F8EFC);
    }

    public void start() {
        running = true;
        startTime = SystemClock.uptimeMillis();
        setVisibility(VISIBLE);
        invalidate();
    }

    public void stop() {
        running = false;
        setVisibility(INVISIBLE);
        invalidate();
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) return;
        // The arcs fill a square of the smaller side, centred and shrunk by the stroke width on
        // each side: a 200x100 view with a 6 px stroke gives bounds 56,6 to 144,94.
        float inset = paint.getStrokeWidth();
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2f + inset;
        float top = (getHeight() - size) / 2f + inset;
        arcBounds.set(left, top, left + size - 2 * inset, top + size - 2 * inset);
        // At 250 ms the angle is 360*250/1000 = 90; at 1250 ms the remainder wraps it to 90 again.
        float angle = 360f * ((SystemClock.uptimeMillis() - startTime) % TURN_MILLIS) / TURN_MILLIS;
        canvas.drawArc(arcBounds, angle, ARC_SWEEP, false, paint);
        canvas.drawArc(arcBounds, angle + 180f, ARC_SWEEP, false, paint);
        // Draws the next frame while running.
        postInvalidateOnAnimation();
    }
}

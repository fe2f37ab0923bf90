/*
 * Wraps ViewPager's two touch entry points in try/catch, so a broken multi-touch sequence cannot
 * crash the app.
 */
package me.calsatec.photo.photoeditor.myalbum;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager that survives stray multi-touch events: ViewPager throws IllegalArgumentException
 * ("pointerIndex out of range") when a pointer goes away during a pinch; such an event is dropped.
 */
public class HackyViewPager extends ViewPager {

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false leaves the event to the child views, so a failed check never takes
            // the gesture from them.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Reporting the event as not handled drops it; later events of the same gesture reach
            // the pager again.
            return false;
        }
    }
}

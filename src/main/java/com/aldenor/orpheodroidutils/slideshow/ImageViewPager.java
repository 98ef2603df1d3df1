/*
 * Hands touch events to ViewPager unchanged, except that an IllegalArgumentException thrown while
 * intercepting or handling touch is caught and the event reported as unhandled.
 */
package com.aldenor.orpheodroidutils.slideshow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager that ignores the "pointerIndex out of range" IllegalArgumentException that pinch-zoomed
 * pages can make ViewPager throw.
 */
public class ImageViewPager extends ViewPager {

    public ImageViewPager(Context context) {
        super(context);
    }

    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false here leaves the event with the child page, so a pinch on the page
            // keeps going.
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            return super.onTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}

/*
 * Stand-in for com.qozix.tileview's ZoomPanLayout (the library is served by no registry), written
 * from the app's calls only.
 */
package com.qozix.tileview.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out at the content size times the scale, and lets the content be dragged,
 * pinched and slid to a point. The scroll stays between {@link #getScrollMinX()} and
 * {@link #getScrollLimitX()} (and their Y twins), the scale between the limits.
 */
public class ZoomPanLayout extends ViewGroup {

    public enum MinimumScaleMode {
        /** The smallest scale makes the content's width fill the view. */
        FIT_TOP
    }

    private int baseWidth;
    private int baseHeight;
    private float scale = 1;
    private float minScale = 0;
    private float maxScale = 1;
    private MinimumScaleMode minimumScaleMode;
    private int animationDuration = 400;
    private ValueAnimator animator;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;

    public ZoomPanLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                if (animator != null) {
                    animator.cancel();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                scrollBy((int) dx, (int) dy);
                return true;
            }
        });
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float old = scale;
                setScale(scale * detector.getScaleFactor());
                float ratio = scale / old;
                float x = detector.getFocusX(), y = detector.getFocusY();
                scrollTo((int) ((getScrollX() + x) * ratio - x), (int) ((getScrollY() + y) * ratio - y));
                return true;
            }
        });
    }

    /** The content's size at scale 1. */
    public void setSize(int width, int height) {
        baseWidth = width;
        baseHeight = height;
        setScale(scale);
        requestLayout();
    }

    public int getBaseWidth() {
        return baseWidth;
    }

    public int getBaseHeight() {
        return baseHeight;
    }

    public void setScaleLimits(float min, float max) {
        minScale = min;
        maxScale = max;
        setScale(scale);
    }

    public void setMinimumScaleMode(MinimumScaleMode mode) {
        minimumScaleMode = mode;
        setScale(scale);
    }

    /** Duration in ms of {@link #slideToAndCenterHorizontalWithScale}. */
    public void setAnimationDuration(int duration) {
        animationDuration = duration;
    }

    public float getScale() {
        return scale;
    }

    /** Sets the scale, kept within the limits (the minimum scale mode wins over the maximum). */
    public void setScale(float scale) {
        float constrained = constrain(scale);
        if (constrained != this.scale) {
            float old = this.scale;
            this.scale = constrained;
            onScaleChanged(constrained, old);
        }
    }

    /** Called on each change of scale: lays the content out again at the new scale. */
    public void onScaleChanged(float newScale, float oldScale) {
        requestLayout();
        scrollTo(getScrollX(), getScrollY());
        invalidate();
    }

    /**
     * Animates to the scale (within the limits) with the content point (x, y) at the top of the
     * view, centred horizontally.
     */
    public void slideToAndCenterHorizontalWithScale(final float x, final float y, final float scale) {
        if (animator != null) {
            animator.cancel();
        }
        final float fromScale = this.scale;
        final int fromX = getScrollX();
        final int fromY = getScrollY();
        animator = ValueAnimator.ofFloat(0, 1).setDuration(animationDuration);
        animator.addUpdateListener(animation -> {
            float f = animation.getAnimatedFraction();
            float to = constrain(scale);
            setScale(fromScale + (to - fromScale) * f);
            scrollTo(Math.round(fromX + (x * to - getWidth() / 2f - fromX) * f),
                    Math.round(fromY + (y * to - fromY) * f));
        });
        animator.start();
    }

    protected int getScrollMinX() {
        return 0;
    }

    protected int getScrollMinY() {
        return 0;
    }

    protected int getScrollLimitX() {
        return Math.max(0, getScaledWidth() - getWidth());
    }

    protected int getScrollLimitY() {
        return Math.max(0, getScaledHeight() - getHeight());
    }

    protected int getScaledWidth() {
        return (int) (baseWidth * scale);
    }

    protected int getScaledHeight() {
        return (int) (baseHeight * scale);
    }

    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(Math.max(getScrollMinX(), Math.min(x, getScrollLimitX())),
                Math.max(getScrollMinY(), Math.min(y, getScrollLimitY())));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        setScale(scale);
        scrollTo(getScrollX(), getScrollY());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getScaledWidth();
        int height = getScaledHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            child.layout(0, 0, width, height);
        }
    }

    private float constrain(float scale) {
        float min = minScale;
        if (minimumScaleMode == MinimumScaleMode.FIT_TOP && baseWidth > 0 && getWidth() > 0) {
            min = Math.max(min, getWidth() / (float) baseWidth);
        }
        return Math.max(min, Math.min(scale, maxScale));
    }
}

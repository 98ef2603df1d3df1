/*
 * Adds a scale-change callback and four pixel offsets to a tile-viewing widget, and widens the
 * scrollable area past the bounds the parent computes. The left and top offsets are subtracted
 * from the parent's minimum scroll positions, and the right and bottom offsets are added to its
 * limits. Positive values therefore let the content be dragged beyond its edges. The setters only
 * store values, which the parent uses the next time it asks for its scroll bounds.
 */
package com.aldenor.orpheodroidui.stop.map.tileview;

import android.content.Context;
import android.util.AttributeSet;

import com.qozix.tileview.TileView;

public class MyTileView extends TileView {

    public interface ScaleChangedListener {
        void onScaleChanged(float newScale, float oldScale);
    }

    /**
     * Holds at most one listener. Registering again replaces it, and registering null turns
     * notifications off.
     */
    private ScaleChangedListener listener = null;

    private int offsetTop = 0;
    private int offsetBottom = 0;
    private int offsetRight = 0;
    private int offsetLeft = 0;

    public MyTileView(Context context) {
        super(context, null);
        // Only this constructor turns off child clipping. The two constructors that take
        // attributes leave the parent's setting.
        setClipChildren(false);
        init();
    }

    public MyTileView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public MyTileView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        init();
    }

    private void init() {
        setAnimationDuration(2000);
    }

    @Override
    public void onScaleChanged(final float newScale, final float oldScale){
        // The parent handles the new scale before the listener runs, so the listener sees the view
        // already updated.
        super.onScaleChanged(newScale, oldScale);
        if(null != listener){
            listener.onScaleChanged(newScale, oldScale);
        }
    }

    @Override
    protected int getScrollMinX() {
        // For example, a parent minimum of 0 with offsetLeft 50 gives -50, so the view can scroll
        // 50 px further left. A negative offset narrows the range instead.
        return super.getScrollMinX() - offsetLeft;
    }

    @Override
    protected int getScrollMinY() {
        return super.getScrollMinY() - offsetTop;
    }

    @Override
    protected int getScrollLimitX() {
        // For example, a parent limit of 1000 with offsetRight 30 gives 1030.
        return super.getScrollLimitX() + offsetRight;
    }

    @Override
    protected int getScrollLimitY() {
        return super.getScrollLimitY() + offsetBottom;
    }

    public void registerForScaleChanged(final ScaleChangedListener listener){
        this.listener = listener;
    }

    public int getOffsetTop() {
        return offsetTop;
    }

    public void setOffsetTop(int offsetTop) {
        this.offsetTop = offsetTop;
    }

    public int getOffsetBottom() {
        return offsetBottom;
    }

    public void setOffsetBottom(int offsetBottom) {
        this.offsetBottom = offsetBottom;
    }

    public int getOffsetRight() {
        return offsetRight;
    }

    public void setOffsetRight(int offsetRight) {
        this.offsetRight = offsetRight;
    }

    public int getOffsetLeft() {
        return offsetLeft;
    }

    public void setOffsetLeft(int offsetLeft) {
        this.offsetLeft = offsetLeft;
    }
}

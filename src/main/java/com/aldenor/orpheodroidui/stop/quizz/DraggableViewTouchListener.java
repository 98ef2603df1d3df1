package com.aldenor.orpheodroidui.stop.quizz;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Touch listener of a view dragged out of a scrolling list: the drag starts once the finger moves
 * past the touch slop mainly in the drag direction; a move mainly the other way is left to the
 * list, which scrolls.
 */
public class DraggableViewTouchListener implements View.OnTouchListener {

    public interface OnStartDragListener {
        void onStartDrag(View view);
    }

    private boolean dragVertically;
    private OnStartDragListener onStartDragListener;
    private float downX;
    private float downY;
    private boolean started;

    public void setDragVertically(boolean dragVertically) {
        this.dragVertically = dragVertically;
    }

    public void setOnStartDragListener(OnStartDragListener onStartDragListener) {
        this.onStartDragListener = onStartDragListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            started = false;
            // Keeps the moves coming; the list still intercepts them to scroll.
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_MOVE || started) {
            return false;
        }
        float dx = Math.abs(event.getRawX() - downX);
        float dy = Math.abs(event.getRawY() - downY);
        float along = dragVertically ? dy : dx;
        float across = dragVertically ? dx : dy;
        if (along <= ViewConfiguration.get(view.getContext()).getScaledTouchSlop() || along <= across) {
            return false;
        }
        started = true;
        view.getParent().requestDisallowInterceptTouchEvent(true);
        onStartDragListener.onStartDrag(view);
        return true;
    }
}

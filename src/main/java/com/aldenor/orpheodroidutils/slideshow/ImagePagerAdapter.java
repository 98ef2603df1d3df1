/*
 * Supplies a ViewPager with one zoomable image view per bitmap, builds each page when the pager
 * asks for it, and keeps the live pages in a map by position so that a scaling-type change or a
 * reset by position can reach them. Each page turns touch into pinch scaling between 1 and 4,
 * panning once zoomed, taps sent to the click listener and flings sent to the fling listener. Each
 * page also decides whether its parent pager may take over a drag. Scale, matrix and the
 * fit-or-crop base transform are rebuilt by reset whenever the bitmap, the view size or the
 * scaling type changes.
 */
package com.aldenor.orpheodroidutils.slideshow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter showing one pinch-zoomable image per bitmap, fitted ("fit") or cropped ("crop").
 */
public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Called on each pinch step with that step's ratio after clamping, not the total scale, so the
     * ratio is 1 once the scale sits at a limit.
     */
    public interface OnScaleChangedListener {
        void onScaleChange(float scaleFactor, float focusX, float focusY);
    }

    /**
     * The listener's return value becomes the page's fling result; without a listener the page
     * reports the fling as unhandled.
     */
    public interface OnSingleFlingListener {
        boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
    }

    /**
     * Pinch limits relative to the fitted or cropped base: reset returns to 1, and at 1 a drag
     * does not pan.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * Never null, because the constructor and setBitmaps both replace null with an empty list, so
     * getCount never meets null.
     */
    private List<Bitmap> bitmaps;
    private View.OnClickListener onClickListener;
    private OnScaleChangedListener onScaleChangedListener;
    private OnSingleFlingListener onSingleFlingListener;
    /**
     * reset compares this to "crop" ignoring case; any other value, null included, fits the image.
     */
    private String imageScalingType = "fit";
    /**
     * Live pages by position: instantiateItem adds each page, and destroyItem removes one only if
     * it is the page stored at that position.
     */
    private final SparseArray<ZoomImageView> pages = new SparseArray<>();

    public ImagePagerAdapter(List<Bitmap> bitmaps) {
        this(bitmaps, null, null);
    }

    public ImagePagerAdapter(List<Bitmap> bitmaps, View.OnClickListener onClickListener,
                             OnScaleChangedListener onScaleChangedListener) {
        this.bitmaps = bitmaps != null ? bitmaps : new ArrayList<Bitmap>();
        this.onClickListener = onClickListener;
        this.onScaleChangedListener = onScaleChangedListener;
    }

    /**
     * Pages already built are reset at once so the new type shows; pages built later read the
     * field in their own reset.
     */
    public void setImageScalingType(String imageScalingType) {
        this.imageScalingType = imageScalingType;
        for (int i = 0; i < pages.size(); i++) {
            pages.valueAt(i).reset();
        }
    }

    public String getImageScalingType() {
        return imageScalingType;
    }

    public void setOnSingleFlingListener(OnSingleFlingListener onSingleFlingListener) {
        this.onSingleFlingListener = onSingleFlingListener;
    }

    public List<Bitmap> getBitmaps() {
        return bitmaps;
    }

    /**
     * Pages on screen keep their old bitmap until notifyDataSetChanged, whose POSITION_NONE
     * answers from getItemPosition rebuild every page.
     */
    public void setBitmaps(List<Bitmap> bitmaps) {
        this.bitmaps = bitmaps != null ? bitmaps : new ArrayList<Bitmap>();
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    /** Puts the page at position back to its unzoomed state. */
    public void resetScaleImage(int position) {
        // Does nothing for a position that has no live page, either never built or already
        // destroyed.
        ZoomImageView page = pages.get(position);
        if (page != null) {
            page.reset();
        }
    }

    @Override
    public int getCount() {
        return bitmaps.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page is its own key, since instantiateItem returns the view itself.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // setImageBitmap resets the page, but the view has no size before layout, so the base
        // transform is applied by the reset in onSizeChanged.
        ZoomImageView page = new ZoomImageView(container.getContext());
        page.setImageBitmap(bitmaps.get(position));
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Replaces any older page at this position; the identity check in destroyItem stops a late
        // destroy of that older page from removing this one.
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
        if (pages.get(position) == object) {
            pages.remove(position);
        }
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // With POSITION_NONE, every notifyDataSetChanged destroys and recreates all pages, so they
        // show the current bitmap list.
        return POSITION_NONE;
    }

    /** Image page zoomed by pinching (scale 1..4) and panned by dragging once zoomed. */
    private class ZoomImageView extends ImageView {
        /**
         * matrix combines the fit or crop base from reset, the pinch scale and the panning; bounds
         * is one RectF that currentBounds reuses on every call.
         */
        private final Matrix matrix = new Matrix();
        private final RectF bounds = new RectF();
        private final ScaleGestureDetector scaleDetector;
        private final GestureDetector gestureDetector;
        /**
         * Scale relative to the base; onScale keeps it within MIN_SCALE..MAX_SCALE.
         */
        private float scale = MIN_SCALE;

        ZoomImageView(Context context) {
            super(context);
            setScaleType(ScaleType.MATRIX);
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The total is clamped and only the ratio is applied, so the matrix stays in
                    // step with scale. Example: at 3.5, a step of 1.5 gives min(4, 5.25) = 4, so
                    // factor = 4 / 3.5 ≈ 1.14.
                    float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * detector.getScaleFactor()));
                    float factor = newScale / scale;
                    scale = newScale;
                    matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                    applyMatrix();
                    if (onScaleChangedListener != null) {
                        onScaleChangedListener.onScaleChange(factor, detector.getFocusX(), detector.getFocusY());
                    }
                    return true;
                }
            });
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    if (onClickListener != null) {
                        onClickListener.onClick(ZoomImageView.this);
                    }
                    return true;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // At base scale, or during a pinch, the drag is not panned, so the pager's own
                    // swipe stays in charge.
                    if (scale <= MIN_SCALE || scaleDetector.isInProgress()) {
                        return false;
                    }
                    // Read now, because the next currentBounds call overwrites the shared rect.
                    // The value shows whether applyMatrix clamped the horizontal move away.
                    float oldLeft = currentBounds().left;
                    matrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                    // At a horizontal edge the pager may take the drag over and change page.
                    if (Math.abs(currentBounds().left - oldLeft) < 0.5f && Math.abs(distanceX) > Math.abs(distanceY)) {
                        // Example: a mostly horizontal 10 px drag that moves the left edge by less
                        // than 0.5 px hands the drag back to the pager.
                        disallowParentIntercept(false);
                    }
                    return true;
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return onSingleFlingListener != null && onSingleFlingListener.onFling(e1, e2, velocityX, velocityY);
                }
            });
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Both detectors see every event, the scale detector first, so isInProgress is up to
            // date when onScroll checks it.
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                // On a new touch, an unzoomed page lets the pager swipe and a zoomed page keeps
                // the drag to pan.
                disallowParentIntercept(scale > MIN_SCALE);
            } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
                // A second finger starts a pinch, which the pager must not turn into a swipe.
                disallowParentIntercept(true);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                disallowParentIntercept(false);
            }
            // Returning true for every event keeps the rest of each gesture coming to this view.
            return true;
        }

        @Override
        public void setImageBitmap(Bitmap bm) {
            super.setImageBitmap(bm);
            reset();
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // The base transform depends on the view size, so a new size drops any zoom and starts
            // again at scale 1.
            reset();
        }

        /** Back to scale 1: the image fitted in ("fit") or filling ("crop") the view, centred. */
        void reset() {
            scale = MIN_SCALE;
            matrix.reset();
            Drawable drawable = getDrawable();
            int vw = getWidth(), vh = getHeight();
            // Until the view has a size and the drawable has a positive intrinsic size, the matrix
            // stays the identity.
            if (drawable != null && vw > 0 && vh > 0
                    && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
                float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
                // For a 1000x500 image in a 500x500 view, fit takes min(0.5, 1) = 0.5 and shows
                // 500x250 with 125 px bands above and below. Crop takes max = 1 and shows 1000x500
                // shifted left by 250.
                float base = "crop".equalsIgnoreCase(imageScalingType)
                        ? Math.max(vw / dw, vh / dh) : Math.min(vw / dw, vh / dh);
                matrix.setScale(base, base);
                matrix.postTranslate((vw - dw * base) / 2f, (vh - dh * base) / 2f);
            }
            setImageMatrix(matrix);
        }

        /** Keeps the image over the view (centred on an axis where it is smaller), then shows it. */
        private void applyMatrix() {
            RectF r = currentBounds();
            int vw = getWidth(), vh = getHeight();
            // On each axis an image no larger than the view is centred. A larger one moves only
            // when an edge has come inside the view: left at 30 gives dx = -30, and right at 470
            // in a 500 px view gives dx = 30.
            float dx = r.width() <= vw ? (vw - r.width()) / 2f - r.left
                    : r.left > 0 ? -r.left : r.right < vw ? vw - r.right : 0;
            float dy = r.height() <= vh ? (vh - r.height()) / 2f - r.top
                    : r.top > 0 ? -r.top : r.bottom < vh ? vh - r.bottom : 0;
            matrix.postTranslate(dx, dy);
            setImageMatrix(matrix);
        }

        /**
         * Returns the shared bounds rect, empty when there is no drawable, so callers must read it
         * before calling again.
         */
        private RectF currentBounds() {
            Drawable drawable = getDrawable();
            if (drawable == null) {
                bounds.setEmpty();
            } else {
                bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                matrix.mapRect(bounds);
            }
            return bounds;
        }

        private void disallowParentIntercept(boolean disallow) {
            // The parent is null while the view is detached; the request is then skipped.
            ViewParent parent = getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(disallow);
            }
        }
    }
}

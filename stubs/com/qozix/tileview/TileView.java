/*
 * Stand-in for com.qozix.tileview's TileView (the library is served by no registry), written from
 * the app's calls only.
 */
package com.qozix.tileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.qozix.tileview.graphics.BitmapProvider;
import com.qozix.tileview.tiles.Tile;
import com.qozix.tileview.widgets.ZoomPanLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a large image as tiles over its children (e.g. the whole image, added at index 0). Each
 * detail level is the image at one scale cut into tiles; the level drawn is the smallest whose
 * scale reaches the view's (else the largest), and only its tiles in the visible area are fetched,
 * through the bitmap provider on a background thread.
 */
public class TileView extends ZoomPanLayout {

    private static class DetailLevel {
        final float scale;
        final String pattern;
        final int tileWidth;
        final int tileHeight;

        DetailLevel(float scale, String pattern, int tileWidth, int tileHeight) {
            this.scale = scale;
            this.pattern = pattern;
            this.tileWidth = tileWidth;
            this.tileHeight = tileHeight;
        }
    }

    private final List<DetailLevel> detailLevels = new ArrayList<>();
    private final Map<String, Tile> visibleTiles = new LinkedHashMap<>();
    private final Map<String, Bitmap> bitmaps = new HashMap<>();
    private final Set<String> pending = new HashSet<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final RectF destination = new RectF();
    private DetailLevel detailLevel;
    private BitmapProvider bitmapProvider;
    private boolean shouldRenderWhilePanning;
    private boolean panning;
    private boolean paused;

    public TileView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @param pattern the tile file name, with %d for the column and %d for the row
     */
    public void addDetailLevel(float scale, String pattern, int tileWidth, int tileHeight) {
        detailLevels.add(new DetailLevel(scale, pattern, tileWidth, tileHeight));
        detailLevels.sort((a, b) -> Float.compare(a.scale, b.scale));
        updateTiles();
    }

    public void setBitmapProvider(BitmapProvider bitmapProvider) {
        this.bitmapProvider = bitmapProvider;
        updateTiles();
    }

    /** Whether tiles are fetched while a finger drags the view (else when it lifts). */
    public void setShouldRenderWhilePanning(boolean shouldRenderWhilePanning) {
        this.shouldRenderWhilePanning = shouldRenderWhilePanning;
    }

    public void resume() {
        paused = false;
        updateTiles();
    }

    public void pause() {
        paused = true;
    }

    /** Stops fetching for good and drops the tiles. */
    public void destroy() {
        paused = true;
        executor.shutdownNow();
        bitmaps.clear();
    }

    @Override
    public void onScaleChanged(float newScale, float oldScale) {
        super.onScaleChanged(newScale, oldScale);
        updateTiles();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        updateTiles();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateTiles();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        panning = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (!panning) {
            updateTiles();
        }
        return super.onTouchEvent(event);
    }

    /** Finds the level and its tiles in view; fetches those missing and forgets the others. */
    private void updateTiles() {
        visibleTiles.clear();
        detailLevel = null;
        for (DetailLevel level : detailLevels) {
            detailLevel = level;
            if (level.scale >= getScale()) {
                break;
            }
        }
        if (detailLevel != null && getScale() > 0 && getWidth() > 0) {
            DetailLevel level = detailLevel;
            float size = getScale() / level.scale;
            float tileWidth = level.tileWidth * size;
            float tileHeight = level.tileHeight * size;
            int lastColumn = Math.min((int) Math.ceil(getBaseWidth() * level.scale / level.tileWidth) - 1,
                    (int) ((getScrollX() + getWidth()) / tileWidth));
            int lastRow = Math.min((int) Math.ceil(getBaseHeight() * level.scale / level.tileHeight) - 1,
                    (int) ((getScrollY() + getHeight()) / tileHeight));
            for (int row = Math.max(0, (int) (getScrollY() / tileHeight)); row <= lastRow; row++) {
                for (int column = Math.max(0, (int) (getScrollX() / tileWidth)); column <= lastColumn; column++) {
                    Tile tile = new Tile(column, row, level.pattern);
                    String key = level.pattern + " " + column + " " + row;
                    visibleTiles.put(key, tile);
                    if (!bitmaps.containsKey(key) && !pending.contains(key) && bitmapProvider != null
                            && !paused && (shouldRenderWhilePanning || !panning)) {
                        fetch(key, tile);
                    }
                }
            }
        }
        bitmaps.keySet().retainAll(visibleTiles.keySet());
        invalidate();
    }

    private void fetch(final String key, final Tile tile) {
        pending.add(key);
        final BitmapProvider provider = bitmapProvider;
        final Context context = getContext();
        executor.execute(() -> {
            final Bitmap bitmap = provider.getBitmap(tile, context);
            handler.post(() -> {
                pending.remove(key);
                if (bitmap != null && visibleTiles.containsKey(key)) {
                    bitmaps.put(key, bitmap);
                    invalidate();
                }
            });
        });
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (detailLevel == null) {
            return;
        }
        float size = getScale() / detailLevel.scale;
        for (Map.Entry<String, Tile> entry : visibleTiles.entrySet()) {
            Bitmap bitmap = bitmaps.get(entry.getKey());
            if (bitmap != null) {
                float left = entry.getValue().getColumn() * detailLevel.tileWidth * size;
                float top = entry.getValue().getRow() * detailLevel.tileHeight * size;
                destination.set(left, top, left + bitmap.getWidth() * size, top + bitmap.getHeight() * size);
                canvas.drawBitmap(bitmap, null, destination, paint);
            }
        }
    }
}

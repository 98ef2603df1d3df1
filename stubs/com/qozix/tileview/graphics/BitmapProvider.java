/*
 * Stand-in for com.qozix.tileview's BitmapProvider (the library is served by no registry), written
 * from the app's calls only.
 */
package com.qozix.tileview.graphics;

import android.content.Context;
import android.graphics.Bitmap;

import com.qozix.tileview.tiles.Tile;

/**
 * Gives the tile view the bitmap of a tile; called off the UI thread.
 */
public interface BitmapProvider {

    /** @return the tile's bitmap, or null when there is none */
    Bitmap getBitmap(Tile tile, Context context);
}

package com.aldenor.orpheodroidui.stop.zoom

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.qozix.tileview.graphics.BitmapProvider
import com.qozix.tileview.tiles.Tile
import java.util.Locale

/**
 * Gives the tile view each tile's bitmap: the file its detail level's pattern names, with the
 * tile's column and row for the pattern's two %d; null when the file can't be decoded.
 */
class ZoomTileProvider : BitmapProvider {

    override fun getBitmap(tile: Tile, context: Context): Bitmap? =
        BitmapFactory.decodeFile(String.format(Locale.US, tile.pattern, tile.column, tile.row))
}

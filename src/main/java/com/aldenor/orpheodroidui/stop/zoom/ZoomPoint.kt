package com.aldenor.orpheodroidui.stop.zoom

import android.graphics.RectF

/**
 * A detail of the zoom image: its id, its spot (x, y) on the image in image pixels (-1, -1 when
 * it has none, as for the whole-image point), its HTML description, its vignette's path inside
 * the zip folder, and the image area (image pixels) the view zooms onto.
 */
class ZoomPoint(val id: Int, val x: Int, val y: Int, val html: String, val imagePath: String, val area: RectF)

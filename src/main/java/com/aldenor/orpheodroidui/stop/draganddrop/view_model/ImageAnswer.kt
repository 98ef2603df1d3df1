package com.aldenor.orpheodroidui.stop.draganddrop.view_model

import android.graphics.Bitmap

/**
 * An answer as its cell shows it: its image, the image it shows once on its option, the index of
 * that option, and whether it has left its cell.
 */
class ImageAnswer(val image: Bitmap, val imageResult: Bitmap, val optionIndex: Int, var detached: Boolean)

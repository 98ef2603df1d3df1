package com.aldenor.orpheodroidui.stop.draganddrop

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The image of an answer cell, scaled to the cell; its bitmap is the drag's shadow.
 */
class ScaledView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)

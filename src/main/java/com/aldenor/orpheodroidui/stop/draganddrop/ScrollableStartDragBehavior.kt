package com.aldenor.orpheodroidui.stop.draganddrop

import android.content.Context

/**
 * The drag starts when the finger moves across a scrolling list; a move along it scrolls the list.
 */
class ScrollableStartDragBehavior(val context: Context) : StartDragBehaviour

package com.aldenor.orpheodroidui.stop.draganddrop

/**
 * How a [SourceDrag] starts its drag.
 */
interface StartDragBehaviour

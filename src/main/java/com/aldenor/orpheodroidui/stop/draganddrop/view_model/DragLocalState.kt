package com.aldenor.orpheodroidui.stop.draganddrop.view_model

import android.view.View

/**
 * The local state of an answer's drag: the view it started from, whether an option took the
 * drop, and the index of the option the answer belongs to.
 */
class DragLocalState(val view: View, var isDropped: Boolean, val optionIndex: Int)

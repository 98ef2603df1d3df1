package com.aldenor.orpheodroidui.stop.draganddrop

import android.view.View

/**
 * Told by [SourceDrag] when its answer leaves its cell and when the drag ends with no drop.
 */
interface AnswerDetachListener {

    fun dragCanceled()

    /**
     * The view whose image the drag shows under the finger.
     */
    fun getShadowView(view: View): View

    fun answerDetached()
}

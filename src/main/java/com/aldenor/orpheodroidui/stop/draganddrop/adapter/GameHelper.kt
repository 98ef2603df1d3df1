package com.aldenor.orpheodroidui.stop.draganddrop.adapter

import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer

/**
 * Rules of the drag-and-drop game.
 */
object GameHelper {

    /**
     * The options, those whose option index is among the answers placed detached.
     */
    fun convertDetachedAnswers(answersRaw: List<Int>, options: List<ImageAnswer>): List<ImageAnswer> =
        options.onEach { if (it.optionIndex in answersRaw) it.detached = true }
}

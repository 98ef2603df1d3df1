package com.aldenor.orpheodroidui.stop.draganddrop.adapter

import android.view.View
import com.aldenor.orpheodroidui.stop.draganddrop.AnswerDetachListener
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer

/**
 * Empties the answer's cell when its drag starts and fills it again when the drag ends with no drop.
 */
class BindAnswerDetachListener(private val option: ImageAnswer, private val adapter: AnswersAdapter) : AnswerDetachListener {

    override fun dragCanceled() = adapter.answerReturned(option.optionIndex)

    override fun getShadowView(view: View) = view

    override fun answerDetached() {
        option.detached = true
        adapter.notifyDataSetChanged()
    }
}

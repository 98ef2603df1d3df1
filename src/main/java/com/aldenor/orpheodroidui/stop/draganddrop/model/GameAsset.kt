package com.aldenor.orpheodroidui.stop.draganddrop.model

import android.graphics.Bitmap

/**
 * The images of a drag-and-drop game: the answers, each with the index of its option, and the
 * option images in order.
 */
class GameAsset(val answer: List<Answer>, val options: List<Bitmap?>) {

    class Answer(val image: Bitmap?, val imageResult: Bitmap?, val optionIndex: Int)
}

/*
 * Shows answer images in RecyclerView cells and makes each cell a drag source through SourceDrag.
 * fill builds the options from a GameAsset, swaps in GameHelper's result when raw answers are
 * given, and redraws the whole list. Binding empties the cell of a detached option. answerReturned
 * and returnAnswer clear that flag by optionIndex and redraw.
 */
package com.aldenor.orpheodroidui.stop.draganddrop.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.draganddrop.ScrollableStartDragBehavior
import com.aldenor.orpheodroidui.stop.draganddrop.SourceDrag
import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer

class AnswersAdapter(): RecyclerView.Adapter<AnswersAdapter.ViewHolder>() {

    var options: List<ImageAnswer> = listOf()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var image: ImageView = itemView.findViewById(R.id.image)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.stop_draganddrop_answer_cell, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        Log.d("BIND-VIEW", "position $position holder id ${holder.itemView.hashCode()}")

        val option = options[position]
        holder.image.setImageBitmap(option.image)

        // Views already set up as drag sources are not wired again
        if(holder.itemView.tag != "SourceDrag") {
            // The position in the name is only a label for logging; the listener gets this option
            // and this adapter.
            SourceDrag(
                holder.image, "AnswerAdapter($position)", option,
                BindAnswerDetachListener(option, this),
                ScrollableStartDragBehavior(holder.itemView.context)
            )
        }

        // This runs after the earlier setImageBitmap, so a detached option ends with no bitmap.
        if(option.detached){
            holder.image.setImageBitmap(null)
        }
        else
            holder.image.setImageBitmap(option.image)
    }

    override fun getItemCount() = options.size

    fun fill(gameAsset: GameAsset, answersRaw: List<Int>) {
        val answers = mutableListOf<ImageAnswer>()
        for (answer in gameAsset.answer) {
            // The !! throws if an answer has no image or imageResult; every option starts not
            // detached.
            answers.add(ImageAnswer(answer.image!!, answer.imageResult!!, answer.optionIndex, false))
        }

        options = answers

        if (answersRaw.isNotEmpty()) {
            // When answersRaw is non-empty, the list built above is replaced by GameHelper's
            // result.
            options = GameHelper.convertDetachedAnswers(answersRaw, answers)
        }

        notifyDataSetChanged()
    }

    fun answerReturned(index: Int) {
        // first throws NoSuchElementException when no option has this index.
        options.first { it.optionIndex == index }.detached = false
        notifyDataSetChanged()
    }

    fun returnAnswer(answer: ImageAnswer) {
        // Matching on optionIndex means a different ImageAnswer instance with the same index still
        // clears the right cell.
        options.first { it.optionIndex == answer.optionIndex }.detached = false
        notifyDataSetChanged()
    }
}

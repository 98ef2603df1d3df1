/*
 * Loads the stop's answer and option images on a background thread, then fills two lists from
 * them: the answers to drag and the options to drop on. A drop reaches drop() through each option
 * cell's drag listener. A matching drop records the option index in placed. The options adapter
 * reads placed to show the result image, and placed survives recreation through the saved state.
 * If the view is gone when loading ends, the loaded images are discarded.
 */
package com.aldenor.orpheodroidui.stop.draganddrop

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.DragEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidcontroller.managers.tourml.TourMLManager
import com.aldenor.orpheodroidcontroller.persistence.PersistenceHandler
import com.aldenor.orpheodroidmodel.SourceDB
import com.aldenor.orpheodroidmodel.tourml.Asset
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.databinding.ActivityMatchingBinding
import com.aldenor.orpheodroidui.stop.StopFragment
import com.aldenor.orpheodroidui.stop.draganddrop.adapter.AnswersAdapter
import com.aldenor.orpheodroidui.stop.draganddrop.model.GameAsset
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.DragLocalState
import com.aldenor.orpheodroidutils.ImageFactory

/**
 * Stop `Poi DRAGANDDROP`: under the stop's `question`, the player drags each answer image onto
 * the option of its `option_index`, where it stays showing its result image; dropped anywhere
 * else it goes back to its cell.
 */
class StopDragAndDropFragment : StopFragment() {

    private var binding: ActivityMatchingBinding? = null
    private val answersAdapter = AnswersAdapter()
    private val optionsAdapter = OptionsAdapter()
    private var gameAsset: GameAsset? = null

    /** Option indexes of the answers placed, kept in the saved state. */
    private var placed = ArrayList<Int>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // A saved list replaces the empty one, so options placed before a rotation show their
        // result image again once the images have loaded.
        savedInstanceState?.getIntegerArrayList(STATE_PLACED)?.let { placed = it }
        return ActivityMatchingBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        b.questionTextView.text = TourMLManager.getInstance().getProperty(mStop, "question")
        // The answers scroll horizontally or vertically depending on a boolean resource, which can
        // differ by configuration.
        val horizontal = resources.getBoolean(R.bool.answerRecycleViewHorizontal)
        b.answersRecyclerView.layoutManager = LinearLayoutManager(context,
                if (horizontal) RecyclerView.HORIZONTAL else RecyclerView.VERTICAL, false)
        b.answersRecyclerView.adapter = answersAdapter
        b.optionsRecyclerView.layoutManager = LinearLayoutManager(context)
        b.optionsRecyclerView.adapter = optionsAdapter

        b.progressBar.visibility = View.VISIBLE
        // The loading thread keeps the application context, which does not go away with this
        // fragment's view.
        val context = requireContext().applicationContext
        Thread {
            val asset = loadGameAsset(context)
            // Views may only be touched on the main thread, so the loaded images are handed back
            // there.
            Handler(Looper.getMainLooper()).post { show(asset) }
        }.start()
    }

    private fun show(asset: GameAsset) {
        // If the view was destroyed during loading, the images are dropped and gameAsset stays
        // unset.
        val b = binding ?: return
        b.progressBar.visibility = View.GONE
        gameAsset = asset
        answersAdapter.fill(asset, placed)
        // Until gameAsset is set the options list counts zero items, so this call is what first
        // makes the options appear.
        optionsAdapter.notifyDataSetChanged()
    }

    private fun loadGameAsset(context: Context): GameAsset {
        val manager = TourMLManager.getInstance()
        // Each answer asset needs an option_index property holding an integer: first throws when
        // there is none, and toInt throws on non-numeric text. Source 0 is the answer's image and
        // source 1 its result image, while each option uses only its source 0.
        val answers = manager.getAssets(mTour, mStop, "answer").map { asset ->
            val index = asset.propertySet.list.first { it.name == "option_index" }.property.toInt()
            GameAsset.Answer(bitmap(context, asset, 0), bitmap(context, asset, 1), index)
        }
        return GameAsset(answers, manager.getAssets(mTour, mStop, "option").map { bitmap(context, it, 0) })
    }

    /** The persistence answers on this (background) thread. */
    private fun bitmap(context: Context, asset: Asset, sourceIndex: Int): Bitmap? {
        // The result is whatever onSuccessLoadSource set before getSourceByUri returned. It is
        // null if that was not called or the source gave no image.
        var bitmap: Bitmap? = null
        dataPersistence?.getSourceByUri(asset.sourceList[sourceIndex].uri, object : PersistenceHandler() {
            override fun onSuccessLoadSource(sourceDB: SourceDB?) {
                bitmap = sourceDB?.let { ImageFactory.createBitmapFromFilePath(context, it.filePath) }
            }
        })
        return bitmap
    }

    /**
     * An option takes only the drop of its own answer; SourceDrag returns an answer no option took.
     */
    private fun drop(event: DragEvent, index: Int): Boolean {
        // Every other drag event returns true, so the option keeps receiving the drag's events up
        // to the drop.
        if (event.action != DragEvent.ACTION_DROP) return true
        val state = event.localState as DragLocalState
        // Example: an answer whose optionIndex is 2, dropped on option 0, returns false and leaves
        // placed unchanged.
        if (state.optionIndex != index) return false
        state.isDropped = true
        placed.add(index)
        optionsAdapter.notifyItemChanged(index)
        return true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putIntegerArrayList(STATE_PLACED, placed)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The screen follows the sensor unless the user has locked rotation. A rotation recreates it,
     * and placed is kept through onSaveInstanceState.
     */
    override fun preferredScreenOrientation() = ActivityInfo.SCREEN_ORIENTATION_FULL_USER

    override fun resume() {}

    override fun pause() {}

    override fun clear() {}

    override fun refresh() {}

    /** The options, each showing its image, or its answer's result image once placed. */
    private inner class OptionsAdapter : RecyclerView.Adapter<AnswersAdapter.ViewHolder>() {

        /**
         * This is zero until show() sets gameAsset, which is why onBindViewHolder can assert that
         * gameAsset is present.
         */
        override fun getItemCount() = gameAsset?.options?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = AnswersAdapter.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.stop_draganddrop_answer_cell, parent, false))

        override fun onBindViewHolder(holder: AnswersAdapter.ViewHolder, position: Int) {
            val game = gameAsset!!
            // A placed option shows the result image of the first answer with that option index;
            // every other option shows its own image.
            holder.image.setImageBitmap(if (position in placed)
                game.answer.first { it.optionIndex == position }.imageResult else game.options[position])
            // The listener is set again on each bind, so a recycled cell handles drops for its
            // current position.
            holder.itemView.setOnDragListener { _, event -> drop(event, position) }
        }
    }

    companion object {
        private const val STATE_PLACED = "placed"
    }
}

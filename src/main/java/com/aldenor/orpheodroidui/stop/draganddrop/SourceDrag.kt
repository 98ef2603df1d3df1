package com.aldenor.orpheodroidui.stop.draganddrop

import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.util.TypedValue
import android.view.DragEvent
import android.view.View
import androidx.core.view.ViewCompat
import com.aldenor.orpheodroidui.R
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.DragLocalState
import com.aldenor.orpheodroidui.stop.draganddrop.view_model.ImageAnswer
import com.aldenor.orpheodroidui.stop.quizz.DraggableViewTouchListener
import android.content.ClipData

class SourceDrag(
    view: View,
    val name: String,
    private val option: ImageAnswer,
    val listener: AnswerDetachListener,
    private val startDragBehaviour: StartDragBehaviour
) {

    init {
        attachToView(view)
        Log.d("INIT", "SourceDrag $name")
    }

    private fun attachToView(view: View) {

        // Returns true for every event, which keeps this view receiving events after
        // ACTION_DRAG_STARTED, including the ACTION_DRAG_ENDED it depends on.
        val dropListener = { v: View, e: DragEvent ->
            when(e.action){
                DragEvent.ACTION_DRAG_STARTED -> Log.d("\\/", "ACTION_DRAG_STARTED SourceDrag $name")
                DragEvent.ACTION_DROP -> Log.d("\\/", "ACTION_DROP SourceDrag $name")
                DragEvent.ACTION_DRAG_ENDED -> Log.d("\\/", "ACTION_DRAG_ENDED SourceDrag $name")
                DragEvent.ACTION_DRAG_ENTERED -> Log.d("\\/", "ACTION_DRAG_ENTERED SourceDrag $name")
                DragEvent.ACTION_DRAG_EXITED -> Log.d("\\/", "ACTION_DRAG_EXITED SourceDrag $name")
            }

            val state = e.localState as DragLocalState

            // When the drag started from this view ends, stop listening and report a drag that was not dropped
            if(e.action == DragEvent.ACTION_DRAG_ENDED && state.view == view) {
                v.setOnDragListener(null)
                if (!state.isDropped) {
                    listener.dragCanceled()
                }
            }
            true
        }

        // Only the scrollable behaviour wires touch dragging; any other behaviour leaves the view
        // without a listener or tag.
        if(startDragBehaviour is ScrollableStartDragBehavior) {
            val touchListener = DraggableViewTouchListener()
            touchListener.setDragVertically(view.resources.getBoolean(R.bool.answerRecycleViewHorizontal))
            touchListener.setOnStartDragListener { v ->
                v.setOnDragListener { view, dragEvent -> dropListener(view, dragEvent) }
                val dragShadowView = listener.getShadowView(view) as ScaledView

                // An emptied cell (its answer placed or dragged) has nothing to drag.
                val originalBitmap = (dragShadowView.drawable as BitmapDrawable).bitmap ?: return@setOnStartDragListener
                val bitmap = originalBitmap.copy(originalBitmap.config, false)

                // Side of the square shadow in pixels; 130 dp at a density of 2.0 gives 260 px.
                val viewSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 130f, view.resources.displayMetrics)

                val shadow = View(view.context)
                // The shadow view is never laid out, so its size comes from right and bottom, with
                // left and top left at 0.
                shadow.right = viewSize.toInt()
                shadow.bottom = viewSize.toInt()
                shadow.background = BitmapDrawable(shadow.resources, bitmap)

                val data = ClipData.newPlainText("index", option.optionIndex.toString())
                val builder = View.DragShadowBuilder(shadow)
                // The local state carries the source view so the ended handler can recognise its
                // own drag; isDropped starts false.
                // Reported as soon as the drag starts, before any drop; a drag the system refuses
                // leaves the answer where it is.
                if (ViewCompat.startDragAndDrop(view, data, builder, DragLocalState(view,false, option.optionIndex), 0)) {
                    listener.answerDetached()
                }
            }
            view.setOnTouchListener(touchListener)
            view.tag = "SourceDrag"
        }
    }

}

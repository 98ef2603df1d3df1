/*
 * A RecyclerView adapter that shows each ZoomPoint as a square vignette, loaded by Picasso from
 * the point's imagePath under zipFolder. Assigning points replaces the list and rebinds every row.
 * A tap calls the listener with that row's point.
 */
package com.aldenor.orpheodroidui.stop.zoom

import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.aldenor.orpheodroidui.R
import com.squareup.picasso.Picasso
import java.io.File

/**
 * Lists the points as square vignettes, each its image under the zip folder; a tap on one passes
 * its point to [onItemClickListener].
 */
class ZoomPointAdapter(private val zipFolder: String) : RecyclerView.Adapter<ZoomPointAdapter.ViewHolder>() {

    var points: List<ZoomPoint> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var onItemClickListener: ((ZoomPoint) -> Unit)? = null

    class ViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val height = parent.resources.getDimensionPixelSize(R.dimen.stop_zoom_vignette_container_height)
        /**
         * Example: a 120 px container height gives a 10 px margin and a 100 x 100 px vignette, so
         * vignette and margins fill the height.
         */
        val margin = height / 12
        val imageView = ImageView(parent.context)
        imageView.layoutParams = RecyclerView.LayoutParams(height - 2 * margin, height - 2 * margin)
            .apply { setMargins(margin, margin, margin, margin) }
        imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        return ViewHolder(imageView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val point = points[position]
        Picasso.get().load(File(zipFolder, point.imagePath)).into(holder.imageView)
        // The listener is read at tap time, so it can be set after binding; while it is null a tap
        // does nothing.
        holder.imageView.setOnClickListener { onItemClickListener?.invoke(point) }
    }

    override fun getItemCount() = points.size
}

/*
 * Binds frame assets to square item_frame cells and reports the tapped position and Frame through
 * onFrameClick.
 */
package com.cylafen.backgrounderaser.adapters

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.cylafen.backgrounderaser.R
import com.cylafen.backgrounderaser.activities.FrameChooserActivity
import com.cylafen.backgrounderaser.inflate
import com.cylafen.backgrounderaser.model.Frame

class FrameAdapter(
    private val frames: List<Frame>,
    private val onFrameClick: (Int, Frame) -> Unit
) : RecyclerView.Adapter<FrameAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = parent.inflate(R.layout.item_frame)
        // Each item is a square half the screen wide: two to a row.
        view.layoutParams.width = FrameChooserActivity.halfScreenWidth
        view.layoutParams.height = FrameChooserActivity.halfScreenWidth
        return ViewHolder(view)
    }

    override fun getItemCount() = frames.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The cast below holds only while item_frame's root is an ImageView. The bitmap is decoded
        // from assets again on every bind.
        val frame = frames[position]
        (holder.itemView as ImageView).setImageBitmap(frame.load(holder.itemView.context.assets))
        // The position captured at bind is what onFrameClick receives. The chooser test expects it
        // back as the position extra.
        holder.itemView.setOnClickListener { onFrameClick(position, frame) }
    }
}

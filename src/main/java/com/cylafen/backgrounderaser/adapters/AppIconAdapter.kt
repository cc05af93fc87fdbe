/*
 * Binds the more-apps list to item_app rows. Each row shows the app's name and calls onAppClick
 * with its AppItem when tapped. Its icon comes from a bundled drawable, or from the icon url
 * through the shared Volley queue when iconRes is -1.
 */
package com.cylafen.backgrounderaser.adapters

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.toolbox.ImageRequest
import com.cylafen.backgrounderaser.R
import com.cylafen.backgrounderaser.inflate
import com.cylafen.backgrounderaser.model.AppItem
import com.cylafen.backgrounderaser.utils.RequestManager
import kotlinx.android.synthetic.main.item_app.view.*

class AppIconAdapter(
    private val apps: List<AppItem>,
    private val onAppClick: (AppItem) -> Unit
) : RecyclerView.Adapter<AppIconAdapter.ViewHolder>() {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent.inflate(R.layout.item_app))

    override fun getItemCount() = apps.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val app = apps[position]
        val view = holder.itemView
        view.tvTitle.text = app.name
        view.setOnClickListener { onAppClick(app) }
        // AppItem defaults iconRes to a placeholder drawable, so only items built with -1 go to
        // the network.
        if (app.iconRes != -1) {
            view.ivAppIcon.setImageResource(app.iconRes)
            return
        }
        // Clearing the image first keeps a recycled row from showing the previous app's icon while
        // the request is pending.
        view.ivAppIcon.setImageDrawable(null)
        // A max width and height of 0 make Volley decode the bitmap at full size. With no error
        // listener, a failed fetch leaves the row blank.
        val request = ImageRequest(app.icon, { view.ivAppIcon.setImageBitmap(it) }, 0, 0,
            ImageView.ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null)
        RequestManager.getInstance(view.context).addToRequestQueue(request)
    }
}

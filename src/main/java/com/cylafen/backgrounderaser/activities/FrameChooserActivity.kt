/*
 * Shows the frames read from the app's assets in a two-column grid, and when one is tapped returns
 * its position to the caller in the "position" extra with RESULT_OK, then closes. onCreate first
 * stores half the screen width in the companion field, then attaches the adapter to the
 * still-empty list and fills it from assets afterwards.
 */
package com.cylafen.backgrounderaser.activities

import android.app.Activity
import android.content.Intent
import android.graphics.Point
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.cylafen.backgrounderaser.R
import com.cylafen.backgrounderaser.adapters.FrameAdapter
import com.cylafen.backgrounderaser.model.Frame
import kotlinx.android.synthetic.main.activity_frame_chooser.*

class FrameChooserActivity : AppCompatActivity() {

    private val frames = ArrayList<Frame>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_frame_chooser)
        computeHalfScreenWidth()
        rvFrame.layoutManager = GridLayoutManager(this, 2)
        // The adapter holds the same list instance, so frames added later by loadFrames show up
        // once it is notified.
        rvFrame.adapter = FrameAdapter(frames) { position, _ ->
            val data = Intent()
            data.putExtra("position", position)
            setResult(Activity.RESULT_OK, data)
            finish()
        }

        loadFrames()
    }

    private fun loadFrames() {
        frames.addAll(Frame.fromAssets(assets))
        rvFrame.adapter?.notifyDataSetChanged()
    }

    private fun computeHalfScreenWidth() {
        val display = windowManager.defaultDisplay
        val point = Point()
        display.getSize(point)
        // Integer division rounds down, so a 1081-pixel-wide display stores 540.
        halfScreenWidth = point.x / 2
    }

    companion object {
        /**
         * Only this activity can write it, and it stays 0 until the first onCreate has run.
         */
        var halfScreenWidth = 0
            private set
    }
}

/*
 * Shows the picture whose uri arrives as the intent data. The background button starts
 * FrameChooserActivity for a result. When that screen returns OK, the frame at the returned
 * position is decoded from assets and shown in ivFrame.
 */
package com.cylafen.backgrounderaser.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.cylafen.backgrounderaser.R
import com.cylafen.backgrounderaser.model.Frame
import kotlinx.android.synthetic.main.activity_photo_edit.*

/**
 * Shows the erased picture from the intent's uri over a frame chosen in FrameChooserActivity.
 */
class PhotoEditActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_edit)
        ivPhoto.setImageURI(intent.data)
        btnBackground.setOnClickListener {
            // FRAME_REQUEST tags this request so that onActivityResult can tell its result apart
            // from others.
            startActivityForResult(Intent(this, FrameChooserActivity::class.java), FRAME_REQUEST)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A chooser closed with no choice changes nothing.
        if (requestCode == FRAME_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            // Rebuilds the frame list sorted by file name, so position 1 is the second name in
            // that order. A missing extra falls back to 0.
            val frame = Frame.fromAssets(assets)[data.getIntExtra("position", 0)]
            ivFrame.setImageBitmap(frame.load(assets))
        }
    }

    companion object {
        const val FRAME_REQUEST = 1
    }
}

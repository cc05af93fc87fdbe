/*
 * Lists the images under the frames asset folder in name order and decodes one on demand.
 */
package com.cylafen.backgrounderaser.model

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory

/**
 * A frame image in the app's assets, under frames/.
 */
class Frame(val path: String) {

    /**
     * use closes the asset stream once decodeStream returns.
     */
    fun load(assets: AssetManager): Bitmap = assets.open(path).use { BitmapFactory.decodeStream(it) }

    companion object {
        private const val FOLDER = "frames"

        /**
         * A missing folder gives an empty list. Sorting fixes the order that positions refer to.
         */
        fun fromAssets(assets: AssetManager): List<Frame> =
            assets.list(FOLDER).orEmpty().sorted().map { Frame("$FOLDER/$it") }
    }
}

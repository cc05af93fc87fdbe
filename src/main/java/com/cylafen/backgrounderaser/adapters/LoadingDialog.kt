/*
 * Provides an AlertDialog whose only content is a ProgressBar, set in init before any show.
 */
package com.cylafen.backgrounderaser.adapters

import android.content.Context
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog

/**
 * A dialog that shows a progress indicator under the title it is given.
 */
class LoadingDialog(context: Context) : AlertDialog(context) {
    init {
        setView(ProgressBar(context))
    }
}

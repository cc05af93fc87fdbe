/*
 * Runs the picture-pick flow and opens store pages for an activity. startPicker first asks for
 * READ_EXTERNAL_STORAGE when it is not granted. The activity must pass its permission results to
 * handlePermissionResult, which restarts the picker on a grant. It must pass its activity results
 * to getPickedUri, which reads the picked uri.
 */
package com.cylafen.backgrounderaser.utils

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

object IntentLauncher {
    const val PICK_IMAGE_REQUEST = 1
    const val STORAGE_PERMISSION_REQUEST = 2

    /** Starts the picture picker, asking for the storage permission first when it is not granted. */
    fun startPicker(activity: Activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
            != PackageManager.PERMISSION_GRANTED) {
            // Returns without picking. The picker starts only after handlePermissionResult sees a
            // grant.
            ActivityCompat.requestPermissions(activity,
                arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), STORAGE_PERMISSION_REQUEST)
            return
        }
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        activity.startActivityForResult(intent, PICK_IMAGE_REQUEST)
    }

    fun handlePermissionResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A denial, or an empty grantResults when the request was interrupted, does not equal
        // PERMISSION_GRANTED, so nothing happens.
        if (requestCode == STORAGE_PERMISSION_REQUEST && grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            startPicker(activity)
        }
    }

    /** The picked picture's uri, or null when the result is not a successful pick. */
    fun getPickedUri(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?): Uri? =
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) data?.data else null

    fun openAppPage(activity: Activity, packageName: String) {
        // The market uri opens the store page for packageName. The exit-dialog test checks this
        // exact form for the app's own package.
        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
    }

    fun rateApp(activity: Activity) = openAppPage(activity, activity.packageName)
}

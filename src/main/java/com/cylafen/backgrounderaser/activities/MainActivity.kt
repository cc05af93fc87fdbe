/*
 * Home screen that starts the pick-then-crop flow, shows ads, and fills a grid with other apps
 * fetched over the network. onCreate creates both ad managers, puts a placeholder item in the app
 * list, wires the grid and Start button, then sends the request, whose success or error callback
 * later removes the placeholder. A picked image comes back through onActivityResult and is sent to
 * the cropper, whose result arrives in the same method and opens PhotoEraseActivity with the
 * cropped URI. Pressing back shows an exit dialog with its own ads instead of leaving at once.
 */
package com.cylafen.backgrounderaser.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.preference.PreferenceManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.cylafen.backgrounderaser.R
import com.cylafen.backgrounderaser.adapters.AppIconAdapter
import com.cylafen.backgrounderaser.ads.FbAdsManager
import com.cylafen.backgrounderaser.ads.GoogleAdManager
import com.cylafen.backgrounderaser.model.AppItem
import com.cylafen.backgrounderaser.utils.IntentLauncher
import com.cylafen.backgrounderaser.utils.RequestManager
import com.cylafen.backgrounderaser.toast
import com.google.android.gms.ads.AdSize
import com.theartofdev.edmodo.cropper.CropImage
import com.theartofdev.edmodo.cropper.CropImageView
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.layout_dialog_exit.view.*

class MainActivity : AppCompatActivity() {

    // lateinit: both managers are set in onCreate and are used by onBackPressed, onDestroy and
    // handleCropResult.
    private lateinit var googleAdManager: GoogleAdManager
    private lateinit var fbAdsManager: FbAdsManager

    private val appList = ArrayList<AppItem>()
    // The same instance is added in onCreate and removed in both request callbacks; its empty
    // package name makes the click handler ignore taps on it.
    private val placeholderApp = AppItem("")

    // The URL uses the more_apps_url preference, or a default base, with this app's package name
    // as the pn parameter. The request runs through RequestManager's queue, and its callbacks
    // arrive after onCreate has returned.
    private fun fetchMoreApps() {
        // Load the list of other apps to promote
        val url = "${PreferenceManager.getDefaultSharedPreferences(this).getString("more_apps_url", "https://moreapps.example")}/NewApps.php?pn=$packageName"

        val request = JsonObjectRequest(Request.Method.GET, url, null,
            Response.Listener { response ->
                appList.remove(placeholderApp)

                // Any missing key or wrong type stops the loop without a message; entries added
                // before the failure stay, so if the third entry lacks app_icon, the first two are
                // still shown.
                try {
                    val detailArr = response.getJSONArray("detail")
                    for (index in 0 until detailArr.length()) {
                        val detail = detailArr.getJSONObject(index)
                        appList.add(
                            AppItem(
                                detail.getString("app_package"),
                                detail.getString("app_name"),
                                detail.getString("app_desc"),
                                iconRes = -1,
                                icon = detail.getString("app_icon")
                            )
                        )
                    }
                } catch (e: Exception) {
                }

                // Runs whether or not parsing succeeded, so the placeholder's removal is always
                // shown.
                rvMoreApps.adapter?.notifyDataSetChanged()
            },
            Response.ErrorListener {
                // Remove placeholder item
                appList.remove(placeholderApp)
                rvMoreApps.adapter?.notifyDataSetChanged()
            })
        RequestManager.getInstance(this).addToRequestQueue(request)
    }

    private fun setupMoreApps() {
        // Start image picker
        btnStart.setOnClickListener {
            IntentLauncher.startPicker(this)
        }

        // Four icons per row.
        rvMoreApps.layoutManager = GridLayoutManager(this, 4)
        val adapter = AppIconAdapter(appList) {
            // Skips items with an empty package name, such as the placeholder.
            if (it.packageName.isNotEmpty())
                IntentLauncher.openAppPage(this, it.packageName)
        }

        rvMoreApps.adapter = adapter
    }

    // Handles both stages of the image flow: the cropper's result, and any other request code
    // treated as a gallery pick.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The early return keeps a crop result from also being read as a pick; a crop that is
        // cancelled or not OK is dropped without a message.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                handleCropResult(CropImage.getActivityResult(data))
            }
            return
        }

        // A null URI, whatever caused it, leads to the toast.
        val uri = IntentLauncher.getPickedUri(this, requestCode, resultCode, data)
        if (uri == null) {
            toast("Failed to load image from gallery.")
        } else {
            // Crops to a lossless PNG; the result comes back here under
            // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(uri)
                .setOutputCompressFormat(Bitmap.CompressFormat.PNG)
                .setOutputCompressQuality(100)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setActivityTitle("Crop Photo")
                .start(this)
        }
    }

    @SuppressLint("InflateParams")
    override fun onBackPressed() {
        // Inflated with a null parent, which is why the lint warning is suppressed; the dialog
        // supplies the container.
        val view = layoutInflater.inflate(R.layout.layout_dialog_exit, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(view)

        val dialog = builder.create()

        view.btnExit.setOnClickListener {
            dialog.dismiss()
            // Calls the default back behaviour, not this override, so the dialog is not shown
            // again and the activity leaves.
            super.onBackPressed()
        }

        view.btnCancel.setOnClickListener { dialog.dismiss() }
        // Rating also leaves the activity, after opening the rating page.
        view.btnRateUs.setOnClickListener {
            dialog.dismiss()
            IntentLauncher.rateApp(this)
            super.onBackPressed()
        }

        // Both ad managers place their ads in the same dialog container.
        googleAdManager.showBanner(view.exitAdContainer, AdSize.MEDIUM_RECTANGLE)
        fbAdsManager.showAd(view.exitAdContainer)

        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // apply calls initialize before showBanner on each manager.
        googleAdManager = GoogleAdManager(this).apply {
            initialize()
            showBanner(adContainer, AdSize.MEDIUM_RECTANGLE)
        }
        fbAdsManager = FbAdsManager(this).apply {
            initialize()
            showBanner(adContainer)
        }

        // Placeholder Item
        appList.add(placeholderApp)

        // The placeholder is added before the adapter, so it shows until the request finishes.
        setupMoreApps()
        fetchMoreApps()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only the Facebook manager is destroyed here.
        fbAdsManager.destroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Permission results go to IntentLauncher, which handles those for the picker flow.
        IntentLauncher.handlePermissionResult(this, requestCode, permissions, grantResults)
    }

    private fun handleCropResult(result: CropImage.ActivityResult?) {
        // A null result ends the flow silently.
        result ?: return
        // A crop with an error is ignored without a message.
        if (result.error == null) {
            val editIntent = Intent(this, PhotoEraseActivity::class.java).apply {
                data = result.uri
            }
            startActivity(editIntent)
            // Interstitials are requested after the editor starts.
            googleAdManager.showInterstitial()
            fbAdsManager.showInterstitial()
        }
    }
}

/*
 * Manages com.facebook.ads placements for one activity. showBanner and showAd each add a new
 * AdView to a container, keep it in adViews, and load it. initialize loads one interstitial, which
 * showInterstitial shows only once it has loaded. destroy releases every AdView made so far and
 * the interstitial.
 */
package com.cylafen.backgrounderaser.ads

import android.app.Activity
import android.view.ViewGroup
import com.cylafen.backgrounderaser.R
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.InterstitialAd

class FbAdsManager(private val activity: Activity) {
    private val adViews = ArrayList<AdView>()
    private var interstitialAd: InterstitialAd? = null

    /** Loads the interstitial, so that showInterstitial has one ready. */
    fun initialize() {
        interstitialAd = InterstitialAd(activity, activity.getString(R.string.fb_interstitial_id)).apply { loadAd() }
    }

    fun showBanner(container: ViewGroup) = show(container, R.string.fb_banner_id, AdSize.BANNER_HEIGHT_50)

    /** The rectangle ad, as the exit dialog shows it. */
    fun showAd(container: ViewGroup) = show(container, R.string.fb_rectangle_id, AdSize.RECTANGLE_HEIGHT_250)

    /** Shows the interstitial only once it has loaded. */
    fun showInterstitial() {
        // Before initialize, or while the ad is still loading, this does nothing.
        interstitialAd?.let { if (it.isAdLoaded) it.show() }
    }

    fun destroy() {
        adViews.forEach { it.destroy() }
        // Clearing the list means a later destroy does not reach views that were already released.
        adViews.clear()
        interstitialAd?.destroy()
    }

    private fun show(container: ViewGroup, placementId: Int, adSize: AdSize) {
        val adView = AdView(activity, activity.getString(placementId), adSize)
        // Each call makes a new view, so two calls on one container add two ads.
        adViews.add(adView)
        container.addView(adView)
        adView.loadAd()
    }
}

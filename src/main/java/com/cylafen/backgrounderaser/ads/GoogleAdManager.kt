/*
 * Manages Google Mobile Ads placements for one activity. initialize creates and loads one
 * interstitial, which showInterstitial shows only once it has loaded. showBanner adds a new AdView
 * of the caller's size to a container and loads it.
 */
package com.cylafen.backgrounderaser.ads

import android.app.Activity
import android.view.ViewGroup
import com.cylafen.backgrounderaser.R
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd

class GoogleAdManager(private val activity: Activity) {
    private var interstitialAd: InterstitialAd? = null

    /** Loads the interstitial, so that showInterstitial has one ready. */
    fun initialize() {
        interstitialAd = InterstitialAd(activity).apply {
            setAdUnitId(activity.getString(R.string.admob_interstitial_id))
            loadAd(AdRequest.Builder().build())
        }
    }

    /**
     * The caller picks the size here. The main-screen tests expect MEDIUM_RECTANGLE, as child 0
     * ahead of the facebook view.
     */
    fun showBanner(container: ViewGroup, adSize: AdSize) {
        val adView = AdView(activity)
        adView.setAdSize(adSize)
        adView.setAdUnitId(activity.getString(R.string.admob_banner_id))
        container.addView(adView)
        adView.loadAd(AdRequest.Builder().build())
    }

    /** Shows the interstitial only once it has loaded. */
    fun showInterstitial() {
        interstitialAd?.let { if (it.isLoaded) it.show() }
    }
}

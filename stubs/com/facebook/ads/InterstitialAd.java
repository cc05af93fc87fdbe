/* Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): an interstitial that never loads. */
package com.facebook.ads;

import android.content.Context;

public final class InterstitialAd {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    /**
     * Always false here; the SDK reports true once an ad has loaded.
     */
    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}

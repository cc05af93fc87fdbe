/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): an empty banner of its size; a load never fills it. */
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams(
                Math.round(adSize.getWidth() * density), Math.round(adSize.getHeight() * density)));
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Does nothing here, so the view stays blank; the SDK fetches an ad and shows it.
     */
    public void loadAd(AdRequest request) {
    }
}

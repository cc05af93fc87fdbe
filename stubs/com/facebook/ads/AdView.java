/* Stand-in for the Facebook Audience Network SDK (ad services are not rebuilt here): an empty banner of its size; a load never fills it. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public final class AdView extends View {
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        int width = adSize.getWidth() < 0 ? ViewGroup.LayoutParams.MATCH_PARENT : Math.round(adSize.getWidth() * density);
        setLayoutParams(new ViewGroup.LayoutParams(width, Math.round(adSize.getHeight() * density)));
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * Does nothing here, so the banner stays empty; the SDK's loadAd requests an ad and shows it.
     */
    public void loadAd() {
    }

    public void destroy() {
    }
}

/* Stand-in for the Google Mobile Ads SDK (ad services are not rebuilt here): a request asks for nothing. */
package com.google.android.gms.ads;

public final class AdRequest {
    /**
     * Has only build() here, while the SDK's builder also takes keywords and other request
     * settings.
     */
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

// Stand-in for the ads SDK's interstitial ad, which is not served here: it is never loaded, so it never shows.
package com.google.android.gms.ads;

public class InterstitialAd {

    /** Whether an ad is loaded. */
    public boolean isLoaded() {
        return false;
    }

    /** Shows the loaded ad. */
    public void show() {
    }
}

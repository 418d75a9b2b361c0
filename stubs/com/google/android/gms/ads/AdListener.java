/** Stand-in for the Google Mobile Ads SDK ad listener: callbacks do nothing by default. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}

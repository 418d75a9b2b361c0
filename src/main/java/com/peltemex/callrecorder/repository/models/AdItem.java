/*
 * A list slot of type 3 with a null title. It carries a public, mutable adIndex and a NativeAd
 * that stays null until setNativeAd is called.
 */
package com.peltemex.callrecorder.repository.models;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * A list slot for a native ad; it stays empty until an ad is loaded for it.
 */
public class AdItem extends ActionItem {

    public int adIndex;
    private NativeAd nativeAd;

    public AdItem(int adIndex) {
        super(3, null);
        this.adIndex = adIndex;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}

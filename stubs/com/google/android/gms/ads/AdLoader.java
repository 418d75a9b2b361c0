/**
 * Stand-in for the Google Mobile Ads SDK ad loader: with no ad service every load ends in
 * "No fill." unless a test queued an ad with queueAdForTesting.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

import java.util.ArrayDeque;
import java.util.Queue;

public class AdLoader {
    private static final Queue<NativeAd> TEST_ADS = new ArrayDeque<>();

    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(NativeAd.OnNativeAdLoadedListener nativeListener, AdListener adListener) {
        this.nativeListener = nativeListener;
        this.adListener = adListener;
    }

    /** Test hook: the next load delivers this ad instead of failing with no fill. */
    public static void queueAdForTesting(NativeAd ad) {
        synchronized (TEST_ADS) {
            TEST_ADS.add(ad);
        }
    }

    /**
     * The request is ignored and nothing is fetched: each of the maxNumberOfAds slots takes a
     * queued test ad or fails with code 3, "No fill.", while the SDK loads ads from its service.
     */
    public void loadAds(AdRequest request, final int maxNumberOfAds) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < maxNumberOfAds; i++) {
                    NativeAd ad;
                    synchronized (TEST_ADS) {
                        ad = TEST_ADS.poll();
                    }
                    if (ad != null) {
                        if (nativeListener != null) {
                            nativeListener.onNativeAdLoaded(ad);
                        }
                        if (adListener != null) {
                            adListener.onAdLoaded();
                        }
                    } else if (adListener != null) {
                        adListener.onAdFailedToLoad(new LoadAdError(3, "No fill."));
                    }
                }
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        /**
         * The context and ad unit id are ignored in this stub, whereas the SDK loader uses them to
         * request ads for that unit.
         */
        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(nativeListener, adListener);
        }
    }
}

/** Stand-in for the Google Mobile Ads SDK, which is not served here: initialization only, answered on the main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    private MobileAds() {
    }

    /**
     * No SDK setup runs here; the listener is just posted to the main looper with a status that
     * holds no adapter states.
     */
    public static void initialize(Context context, final OnInitializationCompleteListener listener) {
        final InitializationStatus status = new InitializationStatus();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onInitializationComplete(status);
                }
            }
        });
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
